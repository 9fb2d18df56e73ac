/*
 * Serves the app's bundled scripts by name to the Titanium asset helper. A static table maps each
 * script path to an offset and length inside one shared byte array. readAsset looks up the path
 * and hands that slice to a public filterDataInRange method, found by reflection on TiVerify. It
 * then turns the returned bytes into a String. The array and the table are both built once, when
 * the class initializes, and are only read after that.
 */
package com.seldetix.fantastic.ifixit4;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.util.KrollAssetHelper;

// Holds the asset lookup table, the reader that returns an asset's text, and the helper
// that slices bytes through a verifier class.
public class AssetCryptImpl implements KrollAssetHelper.AssetCrypt {

	/**
	 * One table entry: where an asset starts in assetsBytes and how many bytes it spans; only the
	 * constructor sets it.
	 */
	private static class Range {
		int offset;
		int length;
		public Range(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}
	}
	/**
	 * ISO-8859-1 turns each char up to U+00FF into exactly one byte, so char positions in the
	 * 306720-char string stay valid as byte offsets in the array.
	 */
	private static final byte[] assetsBytes = Charset.forName("ISO-8859-1").encode(initAssetsBytes()).array();
	/**
	 * Keys must match the requested path exactly, including case and spaces, as in
	 * "modules/photos/Copy of photos.js"; any other path makes readAsset return null.
	 */
	private static final Map<String,Range>  assets = initAssets();

	// Placeholder: the app's packed scripts are not part of these sources, so this is a blank
	// string exactly as long as the table spans (oauth.js ends at 306720).
	private static String initAssetsBytes() {
		return new String(new char[306720]);
	}

	/**
	 * The 75 ranges sit end to end with no gaps: each offset is the previous offset plus its
	 * length. For example, documents.js covers 0 to 4160 and birdhouse.js starts at 4160. The last
	 * entry ends at 299840 + 6880 = 306720, the length of assetsBytes. Resizing or inserting a
	 * script means updating every later offset and the total in initAssetsBytes.
	 */
	private static Map<String,Range> initAssets() {
		Map<String,Range> assets = new HashMap<String,Range>();
		assets.put("modules/documents/documents.js", new Range( 0, 4160));
		assets.put("functions/lib/birdhouse.js", new Range( 4160, 10624));
		assets.put("modules/bible/bible.js", new Range( 14784, 3408));
		assets.put("modules/quran/quran.js", new Range( 18192, 2800));
		assets.put("app.js", new Range( 20992, 5072));
		assets.put("functions/socialize/util.js", new Range( 26064, 1104));
		assets.put("modules/tumblr/tumblr.js", new Range( 27168, 736));
		assets.put("modules/fanmappr/fanmappr.js", new Range( 27904, 18992));
		assets.put("modules/live_video/live_video.js", new Range( 46896, 400));
		assets.put("functions/socialize/birdhouse.js", new Range( 47296, 6592));
		assets.put("modules/ebay/ebay.js", new Range( 53888, 448));
		assets.put("modules/click_to_call/click_to_call.js", new Range( 54336, 2432));
		assets.put("modules/tickets/tickets.js", new Range( 56768, 1056));
		assets.put("modules/weather/weather.js", new Range( 57824, 4880));
		assets.put("modules/donate/donate.js", new Range( 62704, 416));
		assets.put("json.js", new Range( 63120, 2784));
		assets.put("home.js", new Range( 65904, 6912));
		assets.put("functions/socialize/oauth.js", new Range( 72816, 7104));
		assets.put("modules/photos/photos.js", new Range( 79920, 5344));
		assets.put("modules/bookshelf/bookshelf.js", new Range( 85264, 3200));
		assets.put("modules/directions/directions.js", new Range( 88464, 1424));
		assets.put("modules/community/community.js", new Range( 89888, 9152));
		assets.put("modules/hours/hours.js", new Range( 99040, 1792));
		assets.put("modules/weather/OpenLayers.js", new Range( 100832, 8176));
		assets.put("modules/deals/deals.js", new Range( 109008, 368));
		assets.put("functions/socialize/oauth_adapter.js", new Range( 109376, 10560));
		assets.put("functions/update.js", new Range( 119936, 3840));
		assets.put("modules/catalog/catalog.js", new Range( 123776, 2192));
		assets.put("modules/menu/menu.js", new Range( 125968, 384));
		assets.put("modules/map/map.js", new Range( 126352, 352));
		assets.put("modules/soundcloud/soundcloud.js", new Range( 126704, 2192));
		assets.put("functions/social.js", new Range( 128896, 3632));
		assets.put("modules/mydocument/mydocument.js", new Range( 132528, 2736));
		assets.put("modules/shop/shop.js", new Range( 135264, 1296));
		assets.put("modules/calendar/calendar.js", new Range( 136560, 720));
		assets.put("modules/about/browser.js", new Range( 137280, 2224));
		assets.put("modules/twitter/twitter.js", new Range( 139504, 7792));
		assets.put("modules/blog/blog.js", new Range( 147296, 720));
		assets.put("modules/editor/editor.js", new Range( 148016, 2672));
		assets.put("modules/community/communityRegister.js", new Range( 150688, 5568));
		assets.put("modules/songlinks/songlinks.js", new Range( 156256, 1776));
		assets.put("modules/news/news.js", new Range( 158032, 720));
		assets.put("modules/custom_content/custom_content.js", new Range( 158752, 1280));
		assets.put("functions/lib/sha1.js", new Range( 160032, 3664));
		assets.put("modules/my_blog/my_blog.js", new Range( 163696, 736));
		assets.put("modules/music/music.js", new Range( 164432, 6528));
		assets.put("functions/socialize/socialize_functions.js", new Range( 170960, 4176));
		assets.put("modules/posterous/posterous.js", new Range( 175136, 736));
		assets.put("modules/directions/Copy of directions.js", new Range( 175872, 704));
		assets.put("modules/chat/chat.js", new Range( 176576, 448));
		assets.put("functions/socialize/sha1.js", new Range( 177024, 2368));
		assets.put("modules/facebook/facebook.js", new Range( 179392, 752));
		assets.put("modules/classified_ads/classified_ads.js", new Range( 180144, 19472));
		assets.put("modules/videos/videos.js", new Range( 199616, 4160));
		assets.put("modules/scores_stats/scores_stats.js", new Range( 203776, 2256));
		assets.put("functions/feedtable.js", new Range( 206032, 5248));
		assets.put("modules/torah/torah.js", new Range( 211280, 3600));
		assets.put("modules/photos/Copy of photos.js", new Range( 214880, 4912));
		assets.put("functions/lib/birdhouse-debug.js", new Range( 219792, 16848));
		assets.put("functions/setgrid.js", new Range( 236640, 1952));
		assets.put("modules/opentable/opentable.js", new Range( 238592, 448));
		assets.put("modules/yelp/yelp.js", new Range( 239040, 464));
		assets.put("modules/websites/websites.js", new Range( 239504, 1264));
		assets.put("modules/preferences/preferences.js", new Range( 240768, 2368));
		assets.put("functions/functions.js", new Range( 243136, 24592));
		assets.put("modules/forms/forms.js", new Range( 267728, 352));
		assets.put("functions/functions_format.js", new Range( 268080, 4544));
		assets.put("modules/my_team/my_team.js", new Range( 272624, 352));
		assets.put("modules/contacts/contacts.js", new Range( 272976, 6992));
		assets.put("modules/classified_ads/adDetail.js", new Range( 279968, 2544));
		assets.put("modules/browser/browser.js", new Range( 282512, 2416));
		assets.put("functions/functions_geo.js", new Range( 284928, 832));
		assets.put("functions/mimetypes.js", new Range( 285760, 10832));
		assets.put("functions/getGrid.js", new Range( 296592, 3248));
		assets.put("functions/lib/oauth.js", new Range( 299840, 6880));
		// The wrapper makes any later put throw UnsupportedOperationException, so the table cannot
		// change after class initialization.
		return Collections.unmodifiableMap(assets);
	}

	@Override
	public String readAsset(String path)
	{
		Range range = assets.get(path);
		// An unknown path returns null, but a known path whose slicing fails returns an empty
		// string, because filterDataInRange then gives back an empty array. The bytes are decoded
		// with the platform default charset, not ISO-8859-1.
		return (range == null) ? null : new String(filterDataInRange(assetsBytes, range.offset, range.length));
	}
	
	// Delegates the slicing of the asset bytes to TiVerify via reflection; returns an empty
	// array if that fails.
	private static byte[] filterDataInRange(byte[] data, int start, int length)
	{
		try
		{
			// Because the class is looked up by name, this file compiles without TiVerify; if it
			// is absent at runtime, ClassNotFoundException goes to the catch below.
			Class<?> c = Class.forName("org.appcelerator.titanium.TiVerify");
			Method method = c.getMethod("filterDataInRange", data.getClass(), int.class, int.class);
			// The Class object is passed as the receiver, which Java ignores when the method is
			// static. A result that is not a byte[] throws ClassCastException inside this try.
			return (byte[]) method.invoke(c, data, start, length);
		}
		catch (Exception e)
		{
			// Every failure is logged with its stack trace under this tag and then falls through
			// to the empty array. That covers a missing class or method, an access error, an
			// exception from the target and a bad cast.
			Log.e("AssetCryptImpl", "Unable to load asset data.", e);
		}
		return new byte[0];
	}
}
