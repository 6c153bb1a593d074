package com.calvemex.community.entity;

/**
 * A panic-buy row of the order screen's 抢购 mode (the mode loads none).
 */
public class MyQiangGouEntity {
}
