package com.talrivex.dongben.alipay;

/**
 * An order that OrderManager.submitOrders placed. The server's result for it carries nothing that the program
 * reads, so it holds no fields.
 */
public class OrderRecord {
}
