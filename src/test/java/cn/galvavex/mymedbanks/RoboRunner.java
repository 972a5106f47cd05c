package cn.galvavex.mymedbanks;

import java.lang.reflect.Method;

import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;

/**
 * Robolectric's runner, letting the requests a test's screens sent come back before the test ends:
 * an answer handed to the main looper after the test would run in the next test's setup, on views
 * that no longer have an app.
 */
public class RoboRunner extends RobolectricTestRunner {
    public RoboRunner(Class<?> test) throws InitializationError {
        super(test);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Settle.class;
    }

    public static class Settle extends DefaultTestLifecycle {
        @Override
        public void afterTest(Method method) {
            Robo.idleUntil(Robo::requestsDone);
            super.afterTest(method);
        }
    }
}
