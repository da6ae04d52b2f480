/*
 * Hosts RelatedLinksFragment in a ContainerActivity and offers a static starter that puts the
 * links list into the launching intent.
 */
package com.beldetro.android.caa.ui.programme.show.relatedlinks;

import android.content.Context;
import android.content.Intent;

import com.beldetro.android.caa.entity.json.AbstractLink;
import com.beldetro.android.caa.ui.shared.ContainerActivity;

import java.util.ArrayList;

public class RelatedLinksActivity extends ContainerActivity<RelatedLinksFragment> {

    /**
     * The same key is used by RelatedLinksFragment when it looks up its links.
     */
    public static final String INTENT_EXTRA_LINKS = "links";

    @Override
    protected Class<RelatedLinksFragment> getFragmentClass() {
        return RelatedLinksFragment.class;
    }

    public static void startActivity(Context context, ArrayList<AbstractLink> links) {
        Intent intent = new Intent(context, RelatedLinksActivity.class);
        intent.putParcelableArrayListExtra(INTENT_EXTRA_LINKS, links);
        context.startActivity(intent);
    }
}
