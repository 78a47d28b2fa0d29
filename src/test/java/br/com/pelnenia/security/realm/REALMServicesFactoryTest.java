/*
 * Checks that concurrent first calls to REALMServicesFactory.getREALMService all get a realm: four
 * pooled tasks ask for AD_BRASIL at once, and any null fails the test.
 */
package br.com.pelnenia.security.realm;

import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class REALMServicesFactoryTest {

	@Test
	public void threadsThatAskForARealmAtItsFirstUseAllFindIt() throws Exception {
		// this JVM's first use of the factory: surefire gives each test class its own
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Callable<REALMService>> calls = new ArrayList<Callable<REALMService>>();
		for (int i = 0; i < 4; i++) {
			calls.add(() -> REALMServicesFactory.getREALMService("AD_BRASIL"));
		}
		try {
			for (Future<REALMService> service : pool.invokeAll(calls)) {
				// get rethrows any exception a task threw, wrapped in ExecutionException, so a
				// lookup that fails also fails the test.
				assertNotNull(service.get());
			}
		} finally {
			pool.shutdown();
		}
	}
}
