package uk.co.senab.actionbarpulltorefresh.library;

/**
 * Stand-in for ActionBar-PullToRefresh (not served): the header layout shown over the action bar
 * while pulling, the transformer that animates it, and how far a pull must go (a share of the
 * layout's height) before letting go refreshes.
 */
public final class Options {

    public static final float DEFAULT_REFRESH_SCROLL_DISTANCE = 0.5f;

    int headerLayout;
    HeaderTransformer headerTransformer;
    float refreshScrollDistance = DEFAULT_REFRESH_SCROLL_DISTANCE;

    public static Builder create() {
        return new Builder();
    }

    public static final class Builder {
        private final Options mOptions = new Options();

        public Builder headerLayout(int headerLayoutResId) {
            mOptions.headerLayout = headerLayoutResId;
            return this;
        }

        public Builder headerTransformer(HeaderTransformer headerTransformer) {
            mOptions.headerTransformer = headerTransformer;
            return this;
        }

        public Options build() {
            return mOptions;
        }
    }
}
