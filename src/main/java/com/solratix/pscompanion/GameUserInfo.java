package com.solratix.pscompanion;

/**
 * Per-player game state. The status word packs two fields: the low nibble is the play status
 * (PLAY_STATUS_*), and the high nibble is the position status.
 */
public class GameUserInfo { 

	//create public constants
    public final static int PLAY_STATUS_WAITING = 0,
                            PLAY_STATUS_WAITING_ME = 1,
                            PLAY_STATUS_PLAYING = 2,
                            PLAY_STATUS_PLAYING_ME = 3,
                            POSISION_STATUS_MAX = 0x03;

    //Status bit
    private final static int STATUS_PLAY_MASK = 0x0f,
                            STATUS_POSISION_MASK = 0xf0;

    /**
     * Stays -1 until setUserId is called.
     */
    private int mUserId = -1;
    private String mUserName = "";
    private int mStatus = 0;
    private int mScore = 0;
    private int mTargetTotalCount = 0;
    private int mTargetRemainCount = 0;
    private int mShootCount = 0;
    private int mHitCount = 0;
    private int mMissCount = 0;

    /**
     * Package-private, so only classes in this package create instances.
     */
    GameUserInfo(){
    }
    
    /**
     * Get the ID of the signed in user
     * @return Returns the ID of the signed in user
     */
    public int getUserId() {
        return mUserId;
    }

    /**
     * Set the ID of the signed in user
     * @param id The ID
     */
    public void setUserId(int id) {
        mUserId = id;
    }

    /**
     * Get the user name of the signed in user
     * @return Returns the user name of the signed in user
     */
    public String getUserName() {
        return mUserName;
    }

    /**
     * Set the user name of the signed in user
     * @param name The user name
     */
    public void setUserName(String name) {
        mUserName = name;
    }
    
    /**
     * Gets the status of the user
     * @return Returns the status of the user
     */
    public int getStatus(){
    	// Raw packed value; use getPlayStatus/getPosisionStatus for the separate fields.
    	return mStatus;
    }
    
    /**
     * Get the play status of the user
     * @return Returns the play status of the user
     */
    public int getPlayStatus() {
        // For example, status 0x23 gives 3 (PLAY_STATUS_PLAYING_ME).
        return mStatus & STATUS_PLAY_MASK;
    }

    /**
     * Gets the position status of the user
     * @return Returns the position status of the user
     */
    public int getPosisionStatus() {
        // For example, status 0x23 gives 2. Bits above 0xff are ignored by both getters.
        return (mStatus & STATUS_POSISION_MASK) >>> 4;
    }

    /**
     * Sets the status of the user
     * @param sts The status
     */
    public void setStatus(int sts) {
        // Stored as given, with no masking or range check.
        mStatus = sts;
    }

    /**
     * Get the score of the signed in user
     * @return Returns the score of the signed in user
     */
    public int getScore() {
        return mScore;
    }

    /**
     * Set the score of the signed in user
     * @param src The score
     */
    public void setScore(int src) {
        mScore = src;
    }

    /**
     * Get the count of the total number of targets
     * @return Returns the count of the total number of targets
     */
    public int getTargetTotalCount() {
        return mTargetTotalCount;
    }

    /**
     * Set the count of the total number of targets
     * @param cnt The count of the total number of targets
     */
    public void setTargetTotalCount(int cnt) {
        mTargetTotalCount = cnt;
    }

    /**
     * Get the remaining target count of the user
     * @return Returns the remaining target count of the user
     */
    public int getTargetRemainCount() {
        return mTargetRemainCount;
    }

    /**
     * Set the remaining target count of the user
     * @param cnt The remaining target count
     */
    public void setTargetRemainCount(int cnt) {
        mTargetRemainCount = cnt;
    }

    /**
     * Get the count of the total number of shots of the user
     * @return Returns the count of the total number of shots of the user
     */
    public int getShootCount() {
        return mShootCount;
    }

    /**
     * Set the count of the total number of shots of the user
     * @param cnt The shot count
     */
    public void setShootCount(int cnt) {
        mShootCount = cnt;
    }

    /**
     * Get the count of the hit count of the user
     * @return Returns the count of the hit count of the user
     */
    public int getHitCount(){
        return mHitCount;
    }

    /**
     * Set the count of the hit count of the user
     * @param cnt The hit count
     */
    public void setHitCount(int cnt){
        mHitCount = cnt;
    }

    /**
     * Get the count of the miss count of the user
     * @return Returns the count of the miss count of the user
     */
    public int getMissCount(){
        return mMissCount;
    }

    /**
     * Set the count of the miss count of the user
     * @param cnt The miss count
     */
    public void setMissCount(int cnt){
        mMissCount = cnt;
    }
}
