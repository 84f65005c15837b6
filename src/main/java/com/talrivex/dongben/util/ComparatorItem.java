package com.talrivex.dongben.util;

/**
 * Orders phone contacts (as Member) the way ComparatorCharItem orders members.
 */
public class ComparatorItem extends ComparatorCharItem {
}
