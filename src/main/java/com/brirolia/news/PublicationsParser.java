/*
 * Builds the publication list from the links XML resource, one Publication per "item" element in
 * document order. Each item's attributes feed the Publication setters, and the zurl and zrss
 * values pass through StringDecoder.decrypt first. Saved click counts and favorite flags are read
 * from PublicationPrefs by id. Ids listed in "red" have their saved state folded into this item,
 * stored under its own id, and then cleared. Parser failures are rethrown unchecked, and the
 * parser is closed on every path.
 */
package com.brirolia.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;

import com.brirolia.premsa.app.WLS.R;

import java.io.IOException;
import java.util.ArrayList;

import app.image.StringDecoder;
import org.xmlpull.v1.XmlPullParserException;

class PublicationsParser {

	@SuppressLint("DefaultLocale")
    public static ArrayList<Publication> loadPublications(Context context) {

		// When this resource flag is true, each name is uppercased before the Publication is
		// built.
		boolean upperCaseTitles = context.getResources().getBoolean(R.bool.titolsEnMajuscules);
		ArrayList<Publication> publications = new ArrayList<>();
		XmlResourceParser parser = context.getResources().getXml(R.xml.links);

		// Events before the first item start tag are skipped. From there every event is visited,
		// and only item start tags build a Publication.
		try {
			while (parser.getEventType() != XmlResourceParser.START_TAG || !"item".equals(parser.getName())) parser.next();
			while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlResourceParser.START_TAG && "item".equals(parser.getName())) {
					String id = parser.getAttributeValue(null, "id");
					String nom = parser.getAttributeValue(null, "nom");
					String url = parser.getAttributeValue(null, "zurl");
					String rss = parser.getAttributeValue(null, "zrss");
					String sort = parser.getAttributeValue(null, "st");
					String filter = parser.getAttributeValue(null, "rssStripText");
					String logo = parser.getAttributeValue(null, "rssLogo");
					// A missing rssLogoBG gives 0, and the two missing boolean attributes give
					// false.
					int logoBackground = parser.getAttributeIntValue(null, "rssLogoBG", 0);
					boolean skipItemImageScan = parser.getAttributeBooleanValue(null, "rssSkipItemImgScan", false);
					boolean desktopUserAgent = parser.getAttributeBooleanValue(null, "userAgentDesktop", false);
					String duplicate = parser.getAttributeValue(null, "red");
					String dateFormat = parser.getAttributeValue(null, "tf");
					String linkReplacement = parser.getAttributeValue(null, "uc");
					String cookie = parser.getAttributeValue(null, "co");
					if (upperCaseTitles) nom = nom.toUpperCase();
					Publication publication = new Publication(id, nom, StringDecoder.decrypt(url));
					if (rss != null) publication.setFeedUrl(StringDecoder.decrypt(rss));
					publication.setSortName(sort);
					publication.setSkipItemImageScan(skipItemImageScan);
					publication.setDesktopUserAgent(desktopUserAgent);
					publication.setFilterText(filter);
					publication.setLogo(logo);
					publication.setLogoBackground(logoBackground);
					publication.setDateFormat(dateFormat);
					publication.setLinkReplacement(linkReplacement);
					publication.setCookie(cookie);
					publication.setClicks(PublicationPrefs.getClicksForLink(context, id));
					publication.setFavorite(PublicationPrefs.isFavoriteLink(context, id));

					if (duplicate != null) {
						// For example, red="a,b" checks ids "a" and "b". String.split does not
						// trim, so "a, b" would look up " b".
						String[] duplicates = duplicate.split(",");

						for (String duplicateId : duplicates) {
							boolean favorite = PublicationPrefs.isFavoriteLink(context, duplicateId);
							if (favorite) {
								publication.setFavorite(true);

								PublicationPrefs.saveFavoriteLink(context, id, true);
							}

							int clicks = PublicationPrefs.getClicksForLink(context, duplicateId);
							// Clicks add up: for example, 3 of its own plus 2 from a duplicate
							// gives 5, saved under this publication.
							if (clicks > 0) {
								publication.setClicks(publication.getClicks() + clicks);

								PublicationPrefs.saveClicks(context, publication);
							}

							// A duplicate's entry is cleared only after something was moved from
							// it, so a later load cannot add the same clicks again.
							if (clicks > 0 || favorite) {
								PublicationPrefs.clearLink(context, duplicateId);
							}
						}
					}

					publications.add(publication);
				}

				// Advances once per pass, whatever the event, so non-item events are simply
				// stepped over.
				parser.next();
			}

			return publications;
		}
		catch (XmlPullParserException e) {
			// XML and I/O errors both become RuntimeException, so callers need no checked
			// handling.
			throw new RuntimeException(e);
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
		finally {
			parser.close();
		}
	}
}
