// Server stand-in, its runner for the app's Robolectric tests and the start: @RunWith(AppRunner.class) starts the
// server (Server.startForApp) before any sandbox loads an app class, so the app's constants read its address, and
// keeps package stubserver out of the sandboxes, so that every test class of the run shares the one server.
package stubserver;

import java.io.IOException;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class AppRunner extends RobolectricTestRunner {

	public AppRunner(Class<?> testClass) throws InitializationError, IOException {
		super(testClass);
		Server.startForApp();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver.").build();
	}
}
