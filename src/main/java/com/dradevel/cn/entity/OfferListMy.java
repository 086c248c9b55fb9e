package com.dradevel.cn.entity;

/**
 * A demand seen by a user who made an offer on it (demand/detail): the same reply as DemandDetailEntity.
 */
public class OfferListMy extends DemandDetailEntity {
}
