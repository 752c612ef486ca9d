/*
 * Parses an XML file of products/product elements into Ads objects using android.sax listeners. A
 * single mutable Ads is filled by the child-element callbacks, copied into the result when a
 * product's end tag arrives, then cleared for the next product. parse keeps every field, including
 * category and screenshots, and prepends each entry; parseShelf keeps only ean, package and
 * thumbnail, appends, and also drops packages that AFServerLib reports as existing. Both methods
 * swallow errors and return whatever they collected before the failure.
 */
package com.galtalix.market.parser;

import android.net.ParseException;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.galtalix.libserver.AFServerLib;
import com.galtalix.market.AdsConstants;
import com.galtalix.market.engine.Ads;
import com.galtalix.market.engine.IOUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class SaxFeedParser extends BaseFeedParser {

	public static final String THUMBNAIL = "thumbnail";
	public static final String SCREEN = "screen";
	public static final String SCREENSHOTS = "screenshots";

	public static final String PRODUCT = "product";
	public static final String PRODUCTS = "products";

	public static final String ENABLED = "enabled";
	public static final String CATEGORY = "category";

	public static final String EAN = "ean";
	public static final String PACKAGE = "packageName";
	public static final String VERSION = "version";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String PRICE = "price";

	public SaxFeedParser(File file) {
		super(file);
	}

	public ArrayList<Ads> parse(final String selfPackage) {
		// One Ads is reused for every product, so the callbacks depend on SAX order: start tag,
		// child texts, end tag; the list receives copy() results, which is why clearing afterwards
		// does not disturb stored entries.
		final Ads currentAds = new Ads();
		final ArrayList<Ads> adsList = new ArrayList<Ads>();
		RootElement root = new RootElement(PRODUCTS);
		Element product = root.getChild(PRODUCT);

		// Screenshots are nested one level deeper, as product/screenshots/screen.
		Element screenshot = product.getChild(SCREENSHOTS);

		product.setEndElementListener(new EndElementListener() {
			public void end() {
				// A null selfPackage makes equalsIgnoreCase return false, so the entry is kept.
				// Inserting at index 0 reverses document order: products A, B, C come back as [C,
				// B, A].
				if (currentAds.enabled && !currentAds.packageName.equalsIgnoreCase(selfPackage))
					adsList.add(0, currentAds.copy());
				currentAds.clear();
			}
		});

		product.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes att) {
				// Only the value "false" in any letter case disables a product; a missing
				// attribute or any other value, such as "no", leaves it enabled.
				String enabled = att.getValue(ENABLED);
				if (enabled != null && enabled.equalsIgnoreCase("false"))
					currentAds.enabled = false;
				else
					currentAds.enabled = true;

				String category = att.getValue(CATEGORY);

				// A missing or unrecognised category becomes 0; matching against the AdsConstants
				// names ignores case.
				if (category != null) {
					if (category.equalsIgnoreCase(AdsConstants.CATEGORY_KIDS))
						currentAds.category = AdsConstants.KIDS;
					else if (category.equalsIgnoreCase(AdsConstants.CATEGORY_UTILITY))
						currentAds.category = AdsConstants.UTILITY;
					else if (category.equalsIgnoreCase(AdsConstants.CATEGORY_GAME))
						currentAds.category = AdsConstants.GAME;
					else
						currentAds.category = 0;
				} else
					currentAds.category = 0;
			}
		});

		product.getChild(EAN).setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				currentAds.ean = body;
			}
		});

		product.getChild(PACKAGE).setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				currentAds.packageName = body;
			}
		});

		product.getChild(VERSION).setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				currentAds.version = body;
			}
		});

		product.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				currentAds.title = body;
			}
		});

		product.getChild(DESCRIPTION).setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				currentAds.description = body;
			}
		});

		product.getChild(PRICE).setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				currentAds.price = body;
			}
		});

		product.getChild(THUMBNAIL).setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				currentAds.path_thumbnail = body;
			}
		});

		screenshot.getChild(SCREEN).setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				// Each screen element is appended in document order, so screenshot positions
				// follow the XML.
				currentAds.addScreenShot(body);
			}
		});

		InputStream input = null;
		try {
			input = this.getInputStream();
			// The stream is decoded as UTF-8 whatever the file declares.
			Xml.parse(input, Xml.Encoding.UTF_8, root.getContentHandler());
		}catch (ParseException parseError){
			parseError.printStackTrace();	
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(input);
		}
		// On a parse error midway, the list still holds every product completed before the
		// failure.
		return adsList;
	}

	public ArrayList<Ads> parseShelf(final String selfPackage) {
		// Ads object which will keep information when parse Xml
		final Ads currentAds = new Ads();

		// XML result
		final ArrayList<Ads> adsList = new ArrayList<Ads>();

		// Create root Xml element Products
		RootElement root = new RootElement(PRODUCTS);

		// Create Xml subelement product
		Element product = root.getChild(PRODUCT);

		// Creates the parsing element which will run each time when you have
		// successfully parsed all tags of current product
		product.setEndElementListener(new EndElementListener() {

			// Add current Ads object in the list of Ads object and clean
			// current Ads object
			public void end() {
				// Unlike parse, entries are appended in document order, and any product whose
				// package AFServerLib reports as existing is left out as well.
				if (currentAds.enabled && (selfPackage == null || !currentAds.packageName.equalsIgnoreCase(selfPackage)) && !AFServerLib.getInstance().IsGameExists(currentAds.packageName))
					adsList.add(currentAds.copy());
				currentAds.clear();
			}
		});

		// Product parent
		product.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes att) {
				// No category is read here, so shelf entries keep whatever category clear()
				// leaves.
				String enabled = att.getValue(ENABLED);
				if (enabled != null && enabled.equalsIgnoreCase("false"))
					currentAds.enabled = false;
				else
					currentAds.enabled = true;
			}
		});

		// Product children
		product.getChild(EAN).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentAds.ean = body;
			}
		});

		product.getChild(PACKAGE).setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				currentAds.packageName = body;
			}
		});

		// Only ean, packageName and thumbnail are captured; title, price, screenshots and the
		// other children are ignored in shelf mode.
		product.getChild(THUMBNAIL).setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				currentAds.path_thumbnail = body;
			}
		});

		InputStream input = null;
		try {
			input = this.getInputStream();
			Xml.parse(input, Xml.Encoding.UTF_8, root.getContentHandler());
		}catch (ParseException parseError){
			parseError.printStackTrace();	
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(input);
		}

		// Errors are handled as in parse, so the result may be partial or empty.
		return adsList;
	}
}
