/*
 * Holds one traffic sample for an app UID: received and sent counters, a time, and a state
 * counter. Equals compares another sample with this one for the same UID and writes a resulting
 * state into that other item, adjusting this item's own state in one case.
 */
package kvd.antispy;

public class NetworkItem {

    int UID;
    long rec_trafic;
    long send_trafic;
    long ltime;
    int state; //0 - не менялось, 1 - ошибка, если поменялось снова - все отлично, можно добавлять счетчик

    public NetworkItem(int uid, long rec_t, long send_t, long time)
    {
        UID = uid;
        rec_trafic = rec_t;
        send_trafic = send_t;
        state = 0;
        ltime = time;
    }

    public NetworkItem()
    {
        UID = 0;
        rec_trafic = 0;
        send_trafic = 0;
        state = 0;
        ltime = 0;
    }

    /**
     * Copies all five fields, including state and time.
     */
    public NetworkItem(NetworkItem oi)
    {
        UID = oi.GetUid();
        rec_trafic = oi.GetRecTrafic();
        send_trafic = oi.GetSendTrafic();
        state = oi.state;
        ltime = oi.ltime;
    }

    void SetRecTrafic(long r_t)
    {
        rec_trafic = r_t;
    }

    long GetRecTrafic()
    {
        return rec_trafic;
    }

    void SetSendTrafic(long s_t)
    {
        send_trafic = s_t;
    }

    long GetSendTrafic()
    {
        return send_trafic;
    }

    void SetUid(int uid)
    {
        UID = uid;
    }

    int GetUid()
    {
        return UID;
    }

    int GetState()
        {
            return state;
        }

    void SetState(int s)
    {
        state = s;
    }

    long GetTime()
    {
        return ltime;
    }

    void SetTime(long lt)
    {
        ltime = lt;
    }

    /**
     * Pre-increments, so it returns the new state.
     */
    int IncrementSate()
    {
        return ++state;
    }

    /**
     * Different UIDs give false with no state change, and equal counters give true. Changed
     * counters give false when state is 0 or above 10, and true otherwise; for example, state 5
     * with new counters returns true and changes no state.
     */
    boolean Equals(NetworkItem oi)
    {
        if(UID == oi.GetUid())
        {
            if( (rec_trafic == oi.GetRecTrafic()) &&
                    (send_trafic == oi.GetSendTrafic())
            )
            {
                // Gives oi this item's state before the increment and then increments this one;
                // state 3 leaves oi at 3 and this item at 4.
                oi.SetState(state++);
                return true;
            } else {
                if(state > 10)
                {
                    // Both false branches for changed counters set oi's state to 1.
                    oi.SetState(1);
                    return false;
                } else {
                    if (state == 0) {
                        oi.SetState(1);
                        return false;
                    }
                    else {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
