/**
 * Pairs a delta time, which can be changed later, with an event type byte fixed at construction.
 */
public class MetaEvent {
    private int deltaTime;
    private byte eventType;

    public MetaEvent(int de, byte et) {
        deltaTime = de;
        eventType = et;
    } // MetaEvent

    public int getDeltaTime() {
        return deltaTime;
    } // getDeltaTime

    public void setDeltaTime(int dt) {
        deltaTime = dt;
    } // setDeltaTime

    public byte getEventType() {
        return eventType;
    } // getEventType

} // MetaEvent
