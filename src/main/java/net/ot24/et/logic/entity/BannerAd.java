package net.ot24.et.logic.entity;

/** A stored banner of the main screen. */
public class BannerAd {
}
