/*
 * Holds one tournament's club, user, type, id, sub-tournament and result time.
 */
package com.bradelia.fiveoakfree;

class ServerTournamentInfo
{
    public String iClubId;
    public String iUserId;
    public int iTournamentType;
    public int iTournamentId;
    public int iSubTournament;
    public long iResultTime;

    void Reset()
    {
        iClubId = null;
        iUserId = null;
        // Reset sets the type to -1 but the numeric ids and time to 0.
        iTournamentType = -1;
        iTournamentId = 0;
        iSubTournament = 0;
        iResultTime = 0;
    }
}
