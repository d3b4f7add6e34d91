/*
 * Stand-in for the platform SDK plug-in (brivalio_sdk.apk): createView records what it was asked to show.
 * The middleware loads this class with a DexClassLoader whose parent is the system class loader; under
 * Robolectric that copy lives outside the sandbox, where android.content.Context is another class, so the
 * context parameter is declared as Object. For the same reason it records into system properties, which
 * both class loaders share.
 */
package stub.plugin;

public class SdkPlugin {

	public static final String ACTION = "stub.plugin.createView.action";

	public static final String CONFIG = "stub.plugin.createView.config";

	public void createView(Object ctx, String action, String configXml) {
		System.setProperty(ACTION, String.valueOf(action));
		System.setProperty(CONFIG, String.valueOf(configXml));
	}
}
