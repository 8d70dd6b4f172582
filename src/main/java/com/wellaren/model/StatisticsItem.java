/*
 * One label and value pair, both text, shown as a row on a statistics card.
 */
package com.wellaren.model;

public final class StatisticsItem {
	public String label;
	public String value;
}
