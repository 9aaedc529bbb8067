/*
 * Class with no fields or methods, so it holds no state.
 */
package com.brirolia.news;

class EmptyFeedHolder {
}
