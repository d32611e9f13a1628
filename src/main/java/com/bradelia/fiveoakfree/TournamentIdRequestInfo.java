/*
 * Carries a tournament id request's club id, user id, channel name and JSON text.
 */
package com.bradelia.fiveoakfree;

class TournamentIdRequestInfo
{
    public String iClubId;
    public String iUserId;
    public String iChannelName;
    public String iJson;
}
