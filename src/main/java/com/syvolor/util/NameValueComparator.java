/*
 * Orders name-value pairs by name with String.compareTo; signParams sorts parameter lists with it
 * before signing.
 */
package com.syvolor.util;

import java.util.Comparator;

import org.apache.http.NameValuePair;

/**
 * 用于HttpParams排序的比较器
 */
final class NameValueComparator implements Comparator<NameValuePair> {
	@Override
	public final int compare(NameValuePair entry1, NameValuePair entry2) {
		return entry1.getName().compareTo(entry2.getName());
	}
}
