package com.draviria.wzonebeta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.db.PendingDownload;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

	@Test
	public void filesTheServerAsksForLandInTheAssetStorageAndOneItDoesNotHoldStaysPending() throws Exception {
		// the server's file store: a png, a txt and a zip of one file
		File store = Files.createTempDirectory("static").toFile();
		new File(store, "misc").mkdirs();
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		Files.write(new File(store, "misc/badge.png").toPath(), png);
		Files.write(new File(store, "misc/note.txt").toPath(), "a note".getBytes(StandardCharsets.UTF_8));
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(store, "misc/pack.zip")));
		zip.putNextEntry(new ZipEntry("pack/inner.txt"));
		zip.write("inside".getBytes(StandardCharsets.UTF_8));
		zip.close();
		System.setProperty("gameserver.static", store.getPath());
		// the files the server's market names, the first of which it does not hold; the storage service takes them in turn
		System.setProperty("gameserver.miscDownloads", "1:misc:gone.png:misc/gone.png,2:misc:badge.png:misc/badge.png,3:misc:note.txt:misc/note.txt,4:misc::misc/pack.zip");
		System.setProperty("gameserver.newUserQuests", ""); // a player on no quest: no quest popup comes between
		Config.DISABLE_DM = false; // as the stage and live builds run
		GameHost.startGame(120000);
		GameHost.tap("PLAY NOW!");

		// The three files the store holds leave the pending rows as they land, but gone.png
		// cannot, so a single row is the settled state.
		assertTrue(tails().toString(), GameHost.until(() -> tails().size() == 1, 2000));
		assertEquals("[misc/gone.png]", tails().toString());

		assertArrayEquals(png, Files.readAllBytes(stored("misc/badge.png").toPath()));
		assertEquals("a note", new String(Files.readAllBytes(stored("misc/note.txt").toPath()), StandardCharsets.UTF_8));
		// The zip is not kept as one: its entry pack/inner.txt is found under misc, beside where
		// the zip would land.
		assertEquals("inside", new String(Files.readAllBytes(stored("misc/pack/inner.txt").toPath()), StandardCharsets.UTF_8));
		assertTrue(!stored("misc/gone.png").exists());
	}

	private static File stored(String path) {
		// Resolves a path relative to the storage into the absolute path the game wrote to.
		return new File(Config.assetStorage.getAbsoluteAssetPath(path));
	}

	/** The url tails of the pending download rows. */
	private static List<String> tails() {
		List<String> tails = new ArrayList<String>();
		// The DAO's SQLException is checked, and tails runs inside until's BooleanSupplier, which
		// may not throw it, so it is wrapped in an unchecked exception.
		try {
			for (PendingDownload download : AssetHelper.getDownloadDao().queryForAll()) {
				tails.add(download.urlTail);
			}
		} catch (java.sql.SQLException e) {
			throw new IllegalStateException(e);
		}
		return tails;
	}
}
