package com.brirolia.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;

import com.brirolia.premsa.app.WLS.R;

import java.io.IOException;
import java.util.ArrayList;

import app.image.StringDecoder;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds the publication list from the links XML resource, folding the stored favorite flag and
 * click count of each id listed in "red" into the item that lists it.
 */
class PublicationsParser {

	@SuppressLint("DefaultLocale")
    public static ArrayList<Publication> loadPublications(Context context) {

		boolean redo = context.getResources().getBoolean(R.bool.titolsEnMajuscules);
		ArrayList<Publication> publications = new ArrayList<>();
		XmlResourceParser parser = context.getResources().getXml(R.xml.links);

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
					String icon = parser.getAttributeValue(null, "rssLogo");
					int order = parser.getAttributeIntValue(null, "rssLogoBG", 0);
					boolean read = parser.getAttributeBooleanValue(null, "rssSkipItemImgScan", false);
					boolean hidden = parser.getAttributeBooleanValue(null, "userAgentDesktop", false);
					String duplicate = parser.getAttributeValue(null, "red");
					String fedName = parser.getAttributeValue(null, "tf");
					String fedKind = parser.getAttributeValue(null, "uc");
					String fedImg = parser.getAttributeValue(null, "co");
					// Throws if an item has no "nom" attribute while upper-casing is on.
					if (redo) nom = nom.toUpperCase();
					Publication publication = new Publication(id, nom, StringDecoder.decrypt(url));
					// The feed URL stays unset when the item has no "zrss" attribute.
					if (rss != null) publication.setFeedUrl(StringDecoder.decrypt(rss));
					publication.setSortName(sort);
					publication.setRead(read);
					publication.setHidden(hidden);
					publication.setFilterText(filter);
					publication.setKey(icon);
					publication.setOrder(order);
					publication.setDescription(fedName);
					publication.setCategory(fedKind);
					publication.setIconUrl(fedImg);
					publication.setClicks(PublicationPrefs.getClicksForLink(context, id));
					publication.setFavorite(PublicationPrefs.isFavoriteLink(context, id));

					// Each comma-separated id is merged once; the merged id's preferences are
					// cleared only if it had clicks or a favorite, so an empty id just reads
					// defaults.
					if (duplicate != null) {
						String[] duplicates = duplicate.split(",");

						for (String duplicateId : duplicates) {
							boolean favorite = PublicationPrefs.isFavoriteLink(context, duplicateId);
							if (favorite) {
								publication.setFavorite(true);

								PublicationPrefs.saveFavoriteLink(context, id, true);
							}

							int clicks = PublicationPrefs.getClicksForLink(context, duplicateId);
							if (clicks > 0) {
								// Clicks add up: 3 on this id plus 2 and 4 on two merged ids give
								// 9.
								publication.setClicks(publication.getClicks() + clicks);

								PublicationPrefs.saveClicks(context, publication);
							}

							if (clicks > 0 || favorite) {
								PublicationPrefs.clearLink(context, duplicateId);
							}
						}
					}

					publications.add(publication);
				}

				// Advances after every event, including the item start tag just handled.
				parser.next();
			}

			return publications;
		}
		catch (XmlPullParserException e) {
			// Parse and read failures of the bundled resource are rethrown unchecked, so callers
			// get no partial list.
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
