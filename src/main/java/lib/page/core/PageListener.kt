/*
 * Joins PageBannerListener and PageAdListener into one interface, adding nothing.
 */
package lib.page.core

interface PageListener: PageBannerListener, PageAdListener {

}
