/*
 * Queued task that asks the recommendations manager to exclude one brand, identified by the brand
 * ID string held as the task item. The manager's removal callback becomes success and its error
 * callback becomes failure, both carrying that brand ID.
 */
package com.beldetro.android.caa.tasks;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.recommendations.RecommendationsManager;

public class RecommendationsExcludeTask extends ZeeTask<String> {
   private static final long serialVersionUID = 6697996066177387373L;

   public RecommendationsExcludeTask(String brandId) {
      super(brandId);
   }

   @Override
   public void execute(final Callback<String> callback) {
      excludeRecommendation(mItem, callback);
   }


   private void excludeRecommendation(final String brandId, final Callback<String> callback) {
      RecommendationsManager recommendationsManager = BeldetroApplication.get(RecommendationsManager.class);
      recommendationsManager.excludeBrand(brandId, new RecommendationsManager.RecommendationsCallback() {
         @Override
         public void onRecommendationRemoved(String lastUpdateId) {
            // The update ID from the manager is dropped; the callback carries only the brand ID.
            callback.onSuccess(brandId);
         }

         @Override
         public void onRecommendationError() {
            callback.onFailure(brandId);
         }
      });
   }
}
