/*
 * Accepts a file only when its whole name matches the given pattern; the directory is ignored.
 */
package net.lorrovan.commons.player;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

final class RegionFileFilter
	implements FilenameFilter {

	final Pattern pattern;

	RegionFileFilter(Pattern pattern) { this.pattern = pattern; }

	/**
	 * matches() requires the entire name to match, so a name that merely contains a match is
	 * rejected.
	 */
	@Override
	public boolean accept(File dir, String name) { return pattern.matcher(name).matches(); }

}
