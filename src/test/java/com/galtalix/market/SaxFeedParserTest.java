/*
 * Parses the server's stub feed files directly. It checks that parse drops the given package and
 * disabled products and reverses the order, and that parseShelf keeps the order and drops
 * installed games.
 */
package com.galtalix.market;

import static org.junit.Assert.assertEquals;

import com.galtalix.market.engine.Ads;
import com.galtalix.market.parser.SaxFeedParser;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaxFeedParserTest extends MarketTest {

	@Test
	public void parseLeavesOutOwnAndDisabledProductsInReverseOrder() {
		// The own package is passed with different letter case and is still left out, leaving
		// Notes and Puzzle Game.
		ArrayList<Ads> ads = new SaxFeedParser(new File("stubs/server/cdn/moregames.xml")).parse("com.example.GAME.colors");
		assertEquals(2, ads.size());
		Ads notes = ads.get(0);
		assertEquals("Notes", notes.title);
		assertEquals("com.example.app.notes", notes.packageName);
		assertEquals("2940000000103", notes.ean);
		assertEquals("$1.99", notes.price);
		assertEquals("Write things down.", notes.description);
		assertEquals(AdsConstants.UTILITY, notes.category);
		// The {cdn} placeholder comes back as written; parse does not substitute it.
		assertEquals("{cdn}/images/thumb3.png", notes.path_thumbnail);
		assertEquals("{cdn}/images/screen3b.png", notes.getPathByPosition(1));
		assertEquals("Puzzle Game", ads.get(1).title);
	}

	@Test
	public void parseShelfKeepsOrderAndLeavesOutInstalledGames() {
		install("com.example.game.colors", "1.0");
		ArrayList<Ads> ads = new SaxFeedParser(new File("stubs/server/cdn/shelf.xml")).parseShelf(null);
		assertEquals(2, ads.size());
		assertEquals("com.example.game.puzzle", ads.get(0).packageName);
		assertEquals("com.example.app.notes", ads.get(1).packageName);
		assertEquals("2940000000103", ads.get(1).ean);
	}
}
