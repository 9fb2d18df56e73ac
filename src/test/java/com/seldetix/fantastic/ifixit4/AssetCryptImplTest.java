/*
 * Checks the asset reader two ways: directly, where two listed paths give fixed lengths and an
 * unlisted one gives null, and through a loader that cannot find TiVerify, where readAsset should
 * return an empty string.
 */
package com.seldetix.fantastic.ifixit4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URL;
import java.net.URLClassLoader;

import org.appcelerator.kroll.util.KrollAssetHelper;
import org.junit.Test;

public class AssetCryptImplTest {

	@Test
	public void readAssetReturnsEachListedRangeAndNullForOthers() {
		KrollAssetHelper.AssetCrypt crypt = new AssetCryptImpl();
		assertEquals(5072, crypt.readAsset("app.js").length());
		assertEquals(2784, crypt.readAsset("json.js").length());
		assertNull(crypt.readAsset("missing.js"));
	}

	@Test
	public void readAssetReturnsEmptyWhenTiVerifyCannotBeLoaded() throws Exception {
		URL classes = AssetCryptImpl.class.getProtectionDomain().getCodeSource().getLocation();
		// A null parent keeps lookups from reaching the test's own loader, which could still find
		// TiVerify.
		ClassLoader loader = new URLClassLoader(new URL[] { classes }, null) {
			@Override
			protected Class<?> findClass(String name) throws ClassNotFoundException {
				if (name.equals("org.appcelerator.titanium.TiVerify")) {
					throw new ClassNotFoundException(name);
				}
				return super.findClass(name);
			}
		};
		// This copy is a different class from the imported one, so it is reached only through
		// reflection.
		Class<?> c = loader.loadClass(AssetCryptImpl.class.getName());
		Object crypt = c.getConstructor().newInstance();
		assertEquals("", c.getMethod("readAsset", String.class).invoke(crypt, "app.js"));
	}
}
