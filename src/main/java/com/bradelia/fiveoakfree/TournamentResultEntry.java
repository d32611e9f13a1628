/*
 * Holds one tournament result: club, user, type, id, participant count and player records.
 */
package com.bradelia.fiveoakfree;

class TournamentResultEntry
{
    public String iClubId;
    public String iUserId;
    public int iParticipantCount;
    public int iTournamentType;
    public int iTournamentId;

    public static final int KMaxTournamentResultPlayers = 10;
    public TournamentResultPlayerInfo[] iPlayerInfo;

    TournamentResultEntry()
    {
        iClubId = null;
        iUserId = null; 
        iParticipantCount = 0;
        iTournamentType = -1;
        iTournamentId = 0;
        // Creates ten empty slots; each player object must be created before its fields are set.
        iPlayerInfo = new TournamentResultPlayerInfo[KMaxTournamentResultPlayers];
    }
}
