/*
 * Carries a result submission's club id, user id, channel name and JSON text.
 */
package com.bradelia.fiveoakfree;

class SubmitResultInfo
{
    public String iClubId;
    public String iUserId;
    public String iChannelName;
    public String iJson;
}
