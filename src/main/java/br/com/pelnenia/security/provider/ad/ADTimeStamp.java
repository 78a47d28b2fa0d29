package br.com.pelnenia.security.provider.ad;

import java.util.Date;

/**
 * Active Directory's time: the count of 100-nanosecond intervals since 1601-01-01 UTC.
 */
public class ADTimeStamp {

  /** Milliseconds from 1601-01-01 to 1970-01-01, both UTC. */
  private static final long EPOCH_OFFSET_MILLIS = 11644473600000L;

  public static long valueOf(Date date) {
    return (date.getTime() + EPOCH_OFFSET_MILLIS) * 10000L;
  }

}
