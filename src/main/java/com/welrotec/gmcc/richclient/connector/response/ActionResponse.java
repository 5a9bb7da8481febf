package com.welrotec.gmcc.richclient.connector.response;

import com.welrotec.gmcc.richclient.connector.GMCCError;
import com.welrotec.gmcc.richclient.connector.item.Item;

/**
 * Response sent back after a GMCC action is performed.
 * Is action-specific.
 *
 * It can be:
 * - A Success: SUCCESS or SUCCESS_WITH_CONTENT
 * - An Error: FAIL
 */
public class ActionResponse implements IResponse {

    /**
     * SUCCESS is the default. Only the GMCCError constructor sets FAIL, and only that one sets a
     * non-null error.
     */
    private ResponseStatus status = ResponseStatus.SUCCESS;
    private GMCCError gmccError;

    /**
     * An item, returned when SUCCESS_WITH_CONTENT.
     */
    private Item item = null;

    /**
     * Constructor. Creates an SUCCESS response.
     */
    public ActionResponse(){

    }

    /**
     * Instanciate a success response, ready to be delivered.
     * @param item The item to send in the response.
     */
    public ActionResponse(Item item){
        // A null item still gives SUCCESS_WITH_CONTENT.
        this.status = ResponseStatus.SUCCESS_WITH_CONTENT;
        this.item = item;
    }

    /**
     * Constructor. Creates an FAIL response.
     */
    public ActionResponse(GMCCError gmccError) {
        this.status = ResponseStatus.FAIL;
        this.gmccError = gmccError;
    }

    /**
     * Checks whether the action was successful or not.
     *
     * @return true if succeeded, false if failed.
     */
    @Override
    public boolean isSuccessful() {
        // Both success statuses count as successful. FAIL is the only failing status.
        return status.equals(ResponseStatus.SUCCESS) || status.equals(ResponseStatus.SUCCESS_WITH_CONTENT);
    }

    /**
     * Returns the status of the action.
     * @return SUCCESS or SUCCESS_WITH_CONTENT if succeeded, FAIL if failed
     */
    public ResponseStatus isSuccessfull() { return status; }

    /**
     * Method called when an action is on error
     *
     * @return The error built by the Connector. It depends on the command's nature
     */
    @Override
    public GMCCError getGmccError() {
        // Null for every response built without a GMCCError.
        return gmccError;
    }

    /**
     * Returns the Item contained in the ActionResponse.
     *
     * @return the Item contained in the ActionResponse.
     */
    public Item getItem() {
        return item;
    }
}
