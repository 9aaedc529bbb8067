/*
 * Static helpers over the default SharedPreferences. They store per-publication click counts and
 * favorite flags under keys built from the publication name, plus a global favorites-only switch.
 * Booleans are stored as the ints 0 and 1, and any nonzero int reads as true. Every write goes
 * through EditorCompat.applyEditor.
 */
package com.brirolia.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

/**
 * Lee y guarda preferencias relacionadas con las publicaciones como clicks y
 * favoritos.
 */
public class PublicationPrefs {

	public static int getClicksForLink(Context ctx, String linkName) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// A missing key yields 0, so a publication never seen before starts with no clicks.
		return prefs.getInt("clicks_link_" + linkName, 0);
	}

	public static void saveClicks(Context ctx, Publication publication) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("clicks_link_" + publication.getName(),
				publication.getClicks());
		EditorCompat.applyEditor(edit);
	}

	public static void saveFavoriteLink(Context ctx, String publicationName,
			boolean favorite) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = prefs.edit();
		// Stored as an int rather than a boolean, so it has to be read with getInt, as
		// isFavoriteLink does.
		edit.putInt("fav_link_" + publicationName, favorite ? 1 : 0);
		EditorCompat.applyEditor(edit);
	}

	public static void saveFavoritesActive(Context ctx, boolean active) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("favoritosActivo", active ? 1 : 0);
		EditorCompat.applyEditor(edit);
	}

	public static boolean isFavoritesActive(Context ctx) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		int favoritosActivo = prefs.getInt("favoritosActivo", 0);
		return favoritosActivo != 0;
	}

	/**
	 * Checks only the in-memory flags, not preferences; an empty list returns false.
	 */
	public static boolean hasFavorite(List<Publication> links) {
		for (Publication choice : links) {
			if (choice.isFavorite()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isFavoriteLink(Context ctx, String linkName) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		return prefs.getInt("fav_link_" + linkName, 0) != 0;
	}

	/**
	 * Removes both per-publication keys in one edit and leaves the global favorites switch
	 * unchanged.
	 */
	public static void clearLink(Context ctx, String publicationName) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove("clicks_link_" + publicationName);
		edit.remove("fav_link_" + publicationName);
		EditorCompat.applyEditor(edit);
	}
}
