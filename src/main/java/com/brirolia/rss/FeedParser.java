package com.brirolia.rss;

import android.text.TextUtils;
import android.util.Xml;

import app.image.ImageUrlExtractor;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FeedParser
{
	private final static byte[] UTF8_BOM ={ (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };

	/**
	 * Called while positioned on a start tag, hence level starts at 1. It returns at the matching
	 * end tag, or at the end of a document cut short, and leaves the parser there. Attributes are written back unescaped, e.g. <a href="x"
	 * >.
	 */
	private static String readInnerXml(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		StringBuilder result = new StringBuilder();
		int level = 1;
		String s;
		while (true)
		{
			switch (parser.next())
			{
				case XmlPullParser.START_TAG:
					++level;
					s = "";
					for (int i = 0; i < parser.getAttributeCount(); ++i)
					{
						s += parser.getAttributeName(i) + "=\"" + parser.getAttributeValue(i) + "\" ";
					}
					s = "<" + parser.getName() + " " + s + ">";
					break;
				case XmlPullParser.END_TAG:
					--level;
					if (level > 0)
					{
						s = "</" + parser.getName() + ">";
					} else
					{
						return result.toString();
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					// a document cut short ends the content too
					return result.toString();
				default:
					s = parser.getText();
			}
			result.append(s);
		}
	}

	private static void removeEmptyItems(RssFeed feed)
	{
		Iterator<RssItem> iterator = feed.getItems().iterator();
		while (iterator.hasNext())
		{
			RssItem item = iterator.next();
			// An item is dropped only when all three of these fields are empty.
			if (TextUtils.isEmpty(item.getTitle()) && TextUtils.isEmpty(item.getDescription()) && TextUtils.isEmpty(item.getImageUrl()))
			{
				iterator.remove();
			}
		}
	}

	private void parseFeed(RssFeed feed, InputStream inputStream) throws IOException, XmlPullParserException
	{
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser pullParser = factory.newPullParser();
		pullParser.setInput(inputStream, null);
		pullParser.setFeature(Xml.FEATURE_RELAXED, true);
		Stack<String> stack = new Stack<String>();
		stack.push("");
		int eventType = pullParser.getEventType();
		// items that earlier urls of the same feed added
		final int itemsBefore = feed.getItems().size();
		RssItem item = null;
		String tag;
		String parent;
		boolean finished = false;
		boolean isAtom = false;
		boolean inAuthor = false;
		FeedValueParser valueParser = new FeedValueParser();
		// A date format of "-" means no custom date format. "de;dd.MM.yyyy" gives the format
		// dd.MM.yyyy with locale de.
		if (feed.getDateFormat() != null && !feed.getDateFormat().equals("-"))
		{
			// date format given as "locale;format" or just "format", the locale defaults to en
			String dateFormat = feed.getDateFormat();
			String dateLocale = "en";
			int index = dateFormat.indexOf(';');
			if (index >= 0)
			{
				dateLocale = dateFormat.substring(0, index);
				dateFormat = dateFormat.substring(index + 1);
			}
			valueParser.customDateFormat = new SimpleDateFormat(dateFormat, new Locale(dateLocale));
		}
		String searchText = null;
		String replaceText = null;
		boolean needsReplace = false;
		if (feed.getLinkReplacement() != null)
		{
			// The link replacement holds "search,replace" and is applied to item links. "http:,https:"
			// swaps the scheme, while a lone "foo" deletes every "foo". Text after a second comma
			// is ignored.
			String[] split = feed.getLinkReplacement().split(",");
			if (split.length == 1)
			{
				searchText = split[0];
				replaceText = "";
			} else
			{
				searchText = split[0];
				replaceText = split[1];
			}
			needsReplace = true;
		}
		boolean inImage = false;
		while (eventType != XmlPullParser.END_DOCUMENT && !finished)
		{
			switch (eventType)
			{
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// Start tags are lower-cased for matching, but end tags at the END_TAG case
					// are compared as they are. A mixed-case </Item> therefore does not close the
					// item.
					tag = pullParser.getName().toLowerCase();
					// The stack always has one more entry than the depth of the element on top,
					// because of the "" pushed first. Trimming it to the current depth leaves the
					// parent on top. For a root tag at depth 1 the stack is [""], so previous is
					// "".
					while (stack.size() > pullParser.getDepth())
					{
						stack.pop();
					}
					final String previous = stack.peek();
					stack.push(tag);

					if (tag.equals("image"))
					{
						inImage = true;
						// The image element itself is not matched further, and its children are
						// read only while no item is open.
						break;
					}
					if (item == null)
					{
						if (inImage)
						{
							// only the url of the feed image is read
							if (tag.equals("url"))
							{
								feed.setImageUrl(valueParser.resolveUrl(pullParser.nextText(), feed.getBaseUrl()));
							}
						} else if (tag.equals("channel"))
						{
							isAtom = false;
						} else if (tag.equals("feed"))
						{
							isAtom = true;
						} else if (tag.equals("link"))
						{
							// the feed link is ignored
						} else if (tag.equals("icon"))
						{
							// atom feed icon
							feed.setImageUrl(valueParser.resolveUrl(pullParser.nextText(), feed.getBaseUrl()));
						} else if (tag.equals("description") || tag.equals("subtitle"))
						{
							feed.setChannelDescription(readInnerXml(pullParser));
						} else if (tag.equals("lastbuilddate") || tag.equals("updated"))
						{
							// atom "updated" is rss "last_build_date" feed only
							feed.setDate(valueParser.parseDate(pullParser.nextText()));
						} else if (tag.equals("title"))
						{
							feed.setTitle(pullParser.nextText());
						} else if (tag.equals("item") || tag.equals("entry"))
						{
							item = new RssItem();
						}
					} else
					{
						// inside item
						if (tag.equals("link"))
						{
							if (item.getLink() == null)
							{
								// atom feed replies link rel=replies, skip that
								if (!"replies".equals(pullParser.getAttributeValue(null, "rel")))
								{
									String link = pullParser.getAttributeValue(null, "href");
									if (link == null)
									{
										link = pullParser.nextText();
									}
									link = valueParser.resolveUrl(link, feed.getBaseUrl());
									if (needsReplace)
									{
										link = link.replace(searchText, replaceText);
									}
									item.setLink(link);
								}
							}
						} else if (tag.equals("guid"))
						{
							item.setGuid(pullParser.nextText());
							if (item.getLink() == null && item.getGuid().contains("://"))
							{
								String link = valueParser.resolveUrl(item.getGuid(), feed.getBaseUrl());
								if (needsReplace)
								{
									link = link.replace(searchText, replaceText);
								}
								item.setLink(link);
							}
						} else if (tag.equals("id"))
						{
							if (item.getGuid() == null)
							{
								item.setGuid(pullParser.nextText());
							}
						} else if (tag.equals("description") || tag.equals("summary") || tag.equals("content"))
						{
							// the content may hold markup, so it is read tag by tag
							String html = readInnerXml(pullParser);
							item.setDescription(html);
							if (!feed.isSkipItemImageScan())
							{
								// use the first image of the html as the item image
								List<String> urls = ImageUrlExtractor.extractImageUrls(html, 1);
								if (!urls.isEmpty())
								{
									feed.setHasItemImages(true);
									item.setImageUrl(valueParser.resolveUrl(urls.get(0), feed.getBaseUrl()));
								}
							}
						} else if (tag.equals("content:encoded"))
						{
							String html = readInnerXml(pullParser);
							if (!feed.isSkipItemImageScan())
							{
								// use the first image of the html as the item image
								List<String> urls = ImageUrlExtractor.extractImageUrls(html, 1);
								if (!urls.isEmpty())
								{
									feed.setHasItemImages(true);
									item.setImageUrl(valueParser.resolveUrl(urls.get(0), feed.getBaseUrl()));
								}
							}
							// Content containing a script tag is dropped entirely.
							if (html.contains("<script"))
							{
								html = "";
							}
							String description = item.getDescription();
							item.setDescription(html);
							/*
							 * content that is only a url is used as the item image
							 */
							if (html.startsWith("https://") || html.startsWith("http://"))
							{
								if (item.getImageUrl() == null)
								{
									String resolvedUrl = valueParser.resolveUrl(html, feed.getBaseUrl());
									// A url ending in '/' is taken as a folder, not an image.
									if (resolvedUrl != null && !resolvedUrl.endsWith("/"))
									{
										item.setImageUrl(resolvedUrl);
										feed.setHasItemImages(true);
									}
								}
							} else
							{
								// The content is appended after any description read before it,
								// separated by <br>.
								if (description != null)
								{
									html = description + "<br>" + html;
								}
								item.setDescription(html);
							}
						} else if (tag.equals("dc:creator") || tag.equals("author"))
						{
							// isAtom is set by a "feed" root, so nested name elements are read only
							// in that case. Otherwise the author text is read directly.
							if (!isAtom)
							{
								item.setAuthor(valueParser.stripHtml(pullParser.nextText().trim()));
							} else
							{
								inAuthor = true;
							}
						} else if (inAuthor && tag.equals("name"))
						{
							item.setAuthor(valueParser.stripHtml(pullParser.nextText().trim()));
						} else if (tag.equals("enclosure") || tag.equals("media:thumbnail") || tag.equals("media:content"))
						{
							String url = valueParser.resolveUrl(pullParser.getAttributeValue(null, "url"), feed.getBaseUrl());
							// disregard if the url is not to an image resource (in this case a folder)
							if (url != null && !url.endsWith("/"))
							{
								item.setImageUrl(url);
								feed.setHasItemImages(true);
							}
						} else if (tag.equals("pubdate") || tag.equals("publdate") || tag.equals("published"))
						{
							String dateText = pullParser.nextText();
							item.setDateText(dateText);
							// Separator feeds keep the raw date text but get no parsed date, and
							// they are not sorted later.
							if (!feed.isSeparator())
							{
								item.setPubDate(valueParser.parseDate(dateText));
							}
						} else if (tag.equals("title"))
						{
							item.setTitle(pullParser.nextText());
						} else if (tag.equals("updated") || tag.equals("dc:date") || tag.endsWith(":updated"))
						{
							// only used when no publication date was read
							if (item.getDateText() == null)
							{
								String dateText = pullParser.nextText();
								item.setDateText(dateText);
								if (!feed.isSeparator())
								{
									item.setPubDate(valueParser.parseDate(dateText));
								}
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					tag = pullParser.getName();

					if ((tag.equals("item") || tag.equals("entry")) && item != null)
					{
						feed.addItem(item);
						/*
						 * stop after 25 items of this url
						 */
						if (feed.getItems().size() - itemsBefore >= 25)
						{
							finished = true;
						}
						// Resetting item returns the parser to channel-level matching for later
						// tags.
						item = null;
					}
					if (tag.equals("image"))
					{
						inImage = false;
					} else if (tag.equals("dc:creator") || tag.equals("author"))
					{
						inAuthor = false;
					}
					/*
					 * leave the element
					 */
					parent = stack.pop();
					String enclosing = stack.peek();
					break;
				case XmlPullParser.TEXT:
					break;
				default:
					break;
			}
			// nextToken is used instead of next, so comments, entity refs and whitespace arrive as
			// events. The default branch ignores them.
			eventType = pullParser.nextToken();
		}
	}

	/**
	 * Loads the items of a feed. Errors are ignored.
	 *
	 * @param feed
	 * @param url one or more urls separated by ';', optionally followed by "|user agent" and "|utf8"
	 */
	public static void loadFeed(RssFeed feed, String url)
	{
		try
		{
			feed.clearItems();
			final FeedParser parser = new FeedParser();
			// strip a utf8 indicator if that was given in the url
			boolean utf8Forced = false;
			if (url.endsWith("|utf8"))
			{
				utf8Forced = true;
				// Five is the length of "|utf8". This suffix is removed before the user agent is
				// split off.
				url = url.substring(0, url.length() - 5);
			}
			String userAgent;
			// Everything after the first '|' becomes the user agent.
			int pos = url.indexOf('|');
			if (pos < 0)
			{
				userAgent = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24";
			} else
			{
				userAgent = url.substring(pos + 1);
				url = url.substring(0, pos);
			}
			String[] urls = url.split(";");
			for (final String sourceUrl : urls)
			{
				// A "-" entry in the url list is skipped.
				if ("-".equals(sourceUrl)) {
					continue;
				}
				// an url that fails is skipped, and the others are still read
				try
				{
					parser.fetchUrl(feed, new URL(sourceUrl.trim()), userAgent, utf8Forced);
				} catch (Exception e)
				{
				}
			}
			if (urls.length > 1)
			{
				// Duplicates are found through RssItem equality and hashing. The set keeps the
				// item order, which separator feeds are not sorted out of.
				removeDuplicates(feed);
			}
		   /*
			* remove entries that have no useful information
 		    */
			removeEmptyItems(feed);

			sortByDate(feed);
		} catch (Exception e)
		{
		}
	}

	private void fetchUrl(RssFeed feed, URL url, String userAgent, boolean utf8Forced) throws IOException, XmlPullParserException
	{
		int count = 5;
		HttpURLConnection connection;
		URL targetUrl;
		while (true)
		{
			connection = (HttpURLConnection) url.openConnection();
			// Redirects are followed by hand so that each hop sends the same User-Agent and Cookie
			// headers.
			connection.setInstanceFollowRedirects(false);
			connection.setRequestProperty("User-Agent", userAgent);
			connection.setRequestProperty("Cookie", feed.getCookie());
			connection.setDoInput(true);
			connection.setUseCaches(true);
			connection.connect();

			final int responseCode = connection.getResponseCode();
			final String location = connection.getHeaderField("Location");
			boolean redirect = false;
			if (location != null && (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
					|| responseCode == HttpURLConnection.HTTP_SEE_OTHER || responseCode == 307 || responseCode == 308))
			{
				targetUrl = new URL(url, location);
				connection.disconnect();
				redirect = true;
			} else
			{
				targetUrl = url;
			}
			// The post-decrement lets at most five redirects be followed. On the sixth,
			// the loop stops with targetUrl set to the next location, while connection is the one
			// that was just disconnected.
			if (!redirect || count-- <= 0)
			{
				break;
			}
			url = targetUrl;
		}
		int port = targetUrl.getPort();
		if (port < 0)
		{
			if ("https".equals(targetUrl.getProtocol()))
			{
				port = 443;
			} else
			{
				port = 80;
			}
		}
		// base address used to resolve relative urls while parsing
		feed.setBaseUrl(targetUrl.getProtocol() + "://" + targetUrl.getHost() + ":" + port);
		InputStream inputStream;
		try
		{
			inputStream = connection.getInputStream();
		}
		catch (IOException e)
		{
			connection.disconnect();
			e.printStackTrace();
			throw e;
		}

		/*
		 * now check if the file had a BOM (byte order mark) telling us it
		 * is definitely UTF-8
		 */
		final PushbackInputStream stream = new PushbackInputStream(inputStream, UTF8_BOM.length + 1);
		int b;
		boolean bomMatched = true;
		int bomCount = 0;
		do
		{
			b = stream.read();
			// The BOM counts as matched only if each of the first three bytes equals EF BB BF.
			// Every byte read before the first '<' is consumed and not pushed back, so a BOM or
			// leading whitespace never reaches the XML parser.
			if (bomCount < UTF8_BOM.length && (byte) b != UTF8_BOM[bomCount])
			{
				bomMatched = false;
			}
			++bomCount;
		}
		while (b != -1 && b != '<');
		if (b != -1)
		{
			stream.unread(b);
		}
		// For a stream starting EF BB BF 3C the loop ends with bomCount 4, so the BOM is pushed
		// back in front of '<'. That lets setInput with a null encoding detect UTF-8. The pushback
		// buffer holds four bytes: one for '<' and three for the BOM.
		if (utf8Forced || (bomCount >= 3 && bomMatched))
		{
			stream.unread(UTF8_BOM);
		}

		try
		{
			parseFeed(feed, stream);
		}
		finally
		{
			stream.close();
			inputStream.close();
			connection.disconnect();
		}
	}

	private static void removeDuplicates(RssFeed feed)
	{
		final HashSet<RssItem> set = new LinkedHashSet<RssItem>(feed.getItems());
		feed.clearItems();
		feed.getItems().addAll(set);
	}

	private static void sortByDate(RssFeed feed)
	{
		// separator feeds keep their order
		if (!feed.isSeparator())
		{
			Collections.sort(feed.getItems(), new PubDateComparator());
		}
	}
}
