// Does the runtime's part: asks the asset reader for each path given and prints how many chars came back.
import org.appcelerator.kroll.util.KrollAssetHelper;

import com.seldetix.fantastic.ifixit4.AssetCryptImpl;

public class ReadAsset {

	public static void main(String[] args) {
		KrollAssetHelper.AssetCrypt crypt = new AssetCryptImpl();
		for (String path : args) {
			String text = crypt.readAsset(path);
			System.out.println(path + " " + (text == null ? "null" : String.valueOf(text.length())));
		}
	}
}
