/*
 * Stand-in for the channel plug-in (brivalio_channel.apk): names the platform that serves a prompt channel.
 * The build packs stubs/plugins/channel/AndroidManifest.xml into that apk; the middleware loads this class
 * by the activity name the manifest gives.
 */
package stub.plugin;

public class ChannelPlugin {

	public String getChanleId(String promptChannel) {
		// 168 is the UC channel, served by platform 996; every other channel is its own platform
		return "168".equals(promptChannel) ? "996" : promptChannel;
	}
}
