package flogo.client;

/**
 * Holds a titled list of pages with a current index, which the second constructor reads from the
 * setting named by pagesSource. Both page checks report false while pages is null, as the first
 * constructor leaves it.
 */
final class PagedText
{
  String title;

  String source;

  String[] pages = null;

  int pageIndex = 0;

  public PagedText(MenuCanvas mc, String title_, String[] pages_)
  {
    title = title_;
    pages = null;
  }

  public PagedText(MenuCanvas menuCanvas, String title_, String[] pages_, String pagesSource, int defaultIx)
  {
    title = title_;
    pages = pages_;
    source = pagesSource;
    /* reads the stored page index */
    pageIndex = MenuCanvas.readIntSetting(pagesSource, defaultIx); 
  }

  public final boolean hasNextPage()
  {
    if (pages == null)
      return false;
    else 
      return pageIndex + 1 < pages.length;
  }

  public final boolean hasPrevPage()
  {
    if (pages == null)
      return false;
    else 
      return pageIndex > 0;
  }
}
