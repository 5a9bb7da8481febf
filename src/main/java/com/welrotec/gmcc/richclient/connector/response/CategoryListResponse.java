package com.welrotec.gmcc.richclient.connector.response;

import com.welrotec.gmcc.richclient.connector.Category;
import com.welrotec.gmcc.richclient.connector.GMCCError;

import java.util.ArrayList;
import java.util.List;

/**
 * Response sent back when listing categories.
 *
 * It can be:
 * - A Success: list of Categories
 * - An Error: GmccError
 */
public class CategoryListResponse implements IResponse {

    private boolean successful;

    /**
     * A raw list, returned unchecked as List<Category>. It stays null after the error constructor.
     */
    private ArrayList listCategory;

    private GMCCError gmccError;

    /**
     * Constructor, dedicated to Errors.
     *
     * @param gmccError GmccError object.
     */
    public CategoryListResponse(GMCCError gmccError) {
        successful = false;
        this.gmccError = gmccError;
    }

    /**
     * Constructor, dedicated to Success.
     *
     * @param listCategory List of Category.
     */
    public CategoryListResponse(List<Category> listCategory) {
        successful = true;
        // Copied, so later changes to the caller's list are not seen here. A null list throws
        // NullPointerException.
        this.listCategory = new ArrayList(listCategory);
    }

    /**
     * Checks whether the list of categories was retrieved successfully or not.
     *
     * @return true if it succeeded, false if it failed.
     */
    @Override
    public boolean isSuccessful() {return successful;}

    /**
     * Method called when an action is on error
     *
     * @return The error built by the Connector. It depends on the command's nature
     */
    @Override
    public GMCCError getGmccError() {
        return gmccError;
    }

    /**
     * Returns the list of categories which have been retrieved.
     *
     * @return the list of categories which have been retrieved.
     */
    public List<Category> getListCategory() {
        // Returns the internal copy, which callers can modify. Null when the response is an error.
        return listCategory;
    }
}
