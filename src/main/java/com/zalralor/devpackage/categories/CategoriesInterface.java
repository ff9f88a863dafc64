/*
 * Contract for a categories view: init builds it once for a category id, and dataReady fills it
 * with rows.
 */
package com.zalralor.devpackage.categories;

import com.zalralor.models.DataRow;

import java.util.List;

public interface CategoriesInterface {
    void init(String categoryId);
    void dataReady(List<DataRow> categories, CategoriesModel dataModel);
    void dataReady(List<DataRow> categories, CategoriesModel dataModel, boolean isRootCategoryFeatureImageShow);
}
