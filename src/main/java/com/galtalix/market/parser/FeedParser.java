/*
 * Contract for parsing a feed into Ads, given a package name that implementations may filter on.
 */
package com.galtalix.market.parser;

import com.galtalix.market.engine.Ads;

import java.util.List;

public interface FeedParser {

  public List<Ads> parse(String selfPackage);
}
