package picdel

/** DelPicActivity's second page, the pictures outside ".thumb" paths; the same grid. */
class PicDelPhoFragment : PicDelCacheFragment()
