/*
 * Collects lines and sends them nine per page, each page preceded by a header that puts the left,
 * center and right parts around a page/total counter.
 */
package net.lorrovan.utility.support;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

public class PagedMessage {
	private final List<String> lines = new ArrayList<>();
	private String centerText;
	private String leftText;
	private String rightText;
	
	public void setHeaderParts(String left, String center, String right) {
		this.leftText = left;
		this.centerText = center;
		this.rightText = right;
	}
	
	public void addLine(String line) {
		this.lines.add(line);
	}
	
	public boolean sendPage(CommandSender recipient, int page) {
		int pages = getPageCount();
		
		// Pages are numbered from 1
		if((page < 1) || (page > pages)) {
			return false;
		}
		
		// Page 2 covers indices 9 to 17. The end is clipped below for a short last page; for
		// example, 20 lines give page 3 only indices 18 and 19.
		int startIndex = 9 * page - 9;
		int endIndex = 9 * page;
		
		// Header parts that were never set are concatenated as "null".
		recipient.sendMessage(this.leftText + this.centerText + " " + page + "/" + pages + " " + this.rightText);
		
		if(this.lines.size() < endIndex) {
			endIndex = this.lines.size();
		}
		
		for(String line : this.lines.subList(startIndex, endIndex)) {
			recipient.sendMessage(line);
		}
		
		return true;
	}
	
	public int getPageCount() {
		// Fewer than nine lines, including none, still count as one page, so page 1 of an empty
		// message sends just the header.
		return this.lines.size() / 9 == 0 ? 1 : (int)Math.ceil(this.lines.size() / 9.0D);
	}
}
