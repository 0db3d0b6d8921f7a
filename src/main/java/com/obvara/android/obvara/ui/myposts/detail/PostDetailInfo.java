/*
 * Mutable holder for a post's detail state: a name fixed at construction, posted, scheduled and
 * deleted flags, a status id and an error message. The flags, status id and error message each
 * have a setter and a getter; the name has no getter.
 */
package com.obvara.android.obvara.ui.myposts.detail;

public class PostDetailInfo {

    private String name;
    private boolean posted;
    private String statusId;
    private boolean scheduled;
    private boolean deleted;
    private String error;
    private String errorMessage;

    /**
     * Only the name is set here; the flags start false and the strings null until their setters
     * run.
     */
    public PostDetailInfo(String name) {
        this.name = name;
    }

    public void setPosted(boolean posted) {
        this.posted = posted;
    }

    public boolean isPosted() {
        return posted;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setErrorMessage(String errorMessage){
        this.errorMessage=errorMessage;
    }
    public String getErrorMessage(){
        return errorMessage;
    }
}
