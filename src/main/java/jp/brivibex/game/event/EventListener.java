/*
 * Declares the callbacks an implementer must supply, one per numeric event code, grouped by
 * hundreds from 1 up to 1015. The interface has no default methods, so every implementing class
 * has to define each callback, even for codes it ignores. Only some handlers receive the
 * TouchEvent that came with the event. The rest are called with no argument, so any data they need
 * must come from elsewhere.
 */
package jp.brivibex.game.event;

/**
 * One handler per event code; EventRouter.dispatch calls onEventNNN for code NNN.
 */
public interface EventListener {

    /**
     * Code 1 stands alone below the hundreds. Like the 101 to 106 group, it is handed the
     * TouchEvent.
     */
    void onEvent1(TouchEvent event);

    /**
     * The series have gaps: there is no handler for 102, for 201 to 205 or for 316, so those codes
     * have no method here to be routed to.
     */
    void onEvent101(TouchEvent event);

    void onEvent103(TouchEvent event);

    void onEvent104(TouchEvent event);

    void onEvent105(TouchEvent event);

    void onEvent106(TouchEvent event);

    void onEvent206();

    void onEvent207();

    void onEvent301();

    void onEvent302();

    void onEvent303();

    void onEvent304();

    void onEvent305();

    void onEvent306();

    void onEvent307();

    void onEvent308();

    void onEvent309();

    void onEvent310();

    void onEvent311();

    void onEvent312();

    void onEvent313();

    void onEvent314();

    void onEvent315();

    void onEvent317();

    void onEvent318();

    /**
     * 319 and 320 are the only codes in the 300 series that get the TouchEvent.
     */
    void onEvent319(TouchEvent event);

    void onEvent320(TouchEvent event);

    void onEvent321();

    void onEvent322();

    void onEvent323();

    void onEvent324();

    void onEvent325();

    void onEvent326();

    void onEvent327();

    void onEvent328();

    void onEvent329();

    void onEvent330();

    void onEvent331();

    void onEvent332();

    void onEvent333();

    void onEvent334();

    void onEvent335();

    void onEvent336();

    void onEvent337();

    void onEvent401();

    void onEvent402();

    void onEvent403();

    void onEvent501();

    void onEvent502();

    /**
     * In the 500 series the TouchEvent is passed only to 503, 506, 508 and 510.
     */
    void onEvent503(TouchEvent event);

    void onEvent504();

    void onEvent505();

    void onEvent506(TouchEvent event);

    void onEvent507();

    void onEvent508(TouchEvent event);

    void onEvent509();

    void onEvent510(TouchEvent event);

    void onEvent511();

    void onEvent512();

    void onEvent513();

    void onEvent514();

    void onEvent515();

    void onEvent601();

    void onEvent701();

    void onEvent702();

    void onEvent703();

    void onEvent704();

    void onEvent705();

    /**
     * 801 is the only code in the 800 series that carries the TouchEvent.
     */
    void onEvent801(TouchEvent event);

    void onEvent802();

    void onEvent803();

    void onEvent804();

    void onEvent805();

    void onEvent806();

    void onEvent807();

    void onEvent808();

    void onEvent901();

    void onEvent902();

    void onEvent903();

    void onEvent904();

    void onEvent905();

    void onEvent906();

    void onEvent907();

    void onEvent908();

    void onEvent1001();

    void onEvent1002();

    void onEvent1003();

    void onEvent1004();

    void onEvent1005();

    void onEvent1006();

    void onEvent1007();

    void onEvent1008();

    void onEvent1009();

    void onEvent1010();

    void onEvent1011();

    void onEvent1012();

    void onEvent1013();

    void onEvent1014();

    void onEvent1015();
}
