/*
 * Fans an integer event code out to one EventListener handler per code. The target field is
 * private and set to the router itself in the constructor, so dispatch calls this object's own
 * handlers, each of which is empty here; a subclass overrides the ones it needs. Only some
 * handlers take the TouchEvent; the rest are called without it. dispatch(int) builds a fresh
 * TouchEvent with this router as source for callers that have none.
 */
package jp.brivibex.game.event;

import jp.brivibex.game.cd.view.TextResources;

public class EventRouter extends TextResources implements EventListener {

    /**
     * Assigned only in the constructor, to this, so for instances built here the null check in
     * dispatch never skips routing.
     */
    private EventListener target;

    public EventRouter() {
        this.target = this;
    }

    /**
     * Convenience form for codes with no position: the new TouchEvent has its start, offsets and
     * target cleared by its own constructor. Being final, it always goes through the two-argument
     * dispatch, so a subclass changes routing by overriding that one method.
     */
    public final void dispatch(int code) {
        dispatch(code, new TouchEvent(this));
    }

    // Routes an event code to the matching handler of the target.
    public boolean dispatch(int code, TouchEvent event) {
        // The event is forwarded unchanged and unchecked, so a null event passed in reaches
        // whichever handler accepts one.
        if (target != null) {
            // Codes fall in bands by hundreds (1, 1xx, 2xx up to 10xx); each matched case calls
            // exactly one handler and breaks, so no case falls through to the next.
            switch (code) {
                // Codes 1 and 101-106 all forward the event; 102 has no case and is ignored like
                // any unlisted code.
                case 1:
                    target.onEvent1(event);
                    break;
                case 101:
                    target.onEvent101(event);
                    break;
                case 103:
                    target.onEvent103(event);
                    break;
                case 104:
                    target.onEvent104(event);
                    break;
                case 105:
                    target.onEvent105(event);
                    break;
                case 106:
                    target.onEvent106(event);
                    break;
                // The 2xx band has only 206 and 207, and neither handler receives the event.
                case 206:
                    target.onEvent206();
                    break;
                case 207:
                    target.onEvent207();
                    break;
                // The 3xx band runs 301-337 with no case for 316; within it only 319 and 320
                // forward the event.
                case 301:
                    target.onEvent301();
                    break;
                case 302:
                    target.onEvent302();
                    break;
                case 303:
                    target.onEvent303();
                    break;
                case 304:
                    target.onEvent304();
                    break;
                case 305:
                    target.onEvent305();
                    break;
                case 306:
                    target.onEvent306();
                    break;
                case 307:
                    target.onEvent307();
                    break;
                case 308:
                    target.onEvent308();
                    break;
                case 309:
                    target.onEvent309();
                    break;
                case 310:
                    target.onEvent310();
                    break;
                case 311:
                    target.onEvent311();
                    break;
                case 312:
                    target.onEvent312();
                    break;
                case 313:
                    target.onEvent313();
                    break;
                case 314:
                    target.onEvent314();
                    break;
                case 315:
                    target.onEvent315();
                    break;
                case 317:
                    target.onEvent317();
                    break;
                case 318:
                    target.onEvent318();
                    break;
                case 319:
                    target.onEvent319(event);
                    break;
                case 320:
                    target.onEvent320(event);
                    break;
                case 321:
                    target.onEvent321();
                    break;
                case 322:
                    target.onEvent322();
                    break;
                case 323:
                    target.onEvent323();
                    break;
                case 324:
                    target.onEvent324();
                    break;
                case 325:
                    target.onEvent325();
                    break;
                case 326:
                    target.onEvent326();
                    break;
                case 327:
                    target.onEvent327();
                    break;
                case 328:
                    target.onEvent328();
                    break;
                case 329:
                    target.onEvent329();
                    break;
                case 330:
                    target.onEvent330();
                    break;
                case 331:
                    target.onEvent331();
                    break;
                case 332:
                    target.onEvent332();
                    break;
                case 333:
                    target.onEvent333();
                    break;
                case 334:
                    target.onEvent334();
                    break;
                case 335:
                    target.onEvent335();
                    break;
                case 336:
                    target.onEvent336();
                    break;
                case 337:
                    target.onEvent337();
                    break;
                // Codes 401-403 are called without the event.
                case 401:
                    target.onEvent401();
                    break;
                case 402:
                    target.onEvent402();
                    break;
                case 403:
                    target.onEvent403();
                    break;
                // In the 501-515 band only 503, 506, 508 and 510 forward the event; the rest take
                // no argument.
                case 501:
                    target.onEvent501();
                    break;
                case 502:
                    target.onEvent502();
                    break;
                case 503:
                    target.onEvent503(event);
                    break;
                case 504:
                    target.onEvent504();
                    break;
                case 505:
                    target.onEvent505();
                    break;
                case 506:
                    target.onEvent506(event);
                    break;
                case 507:
                    target.onEvent507();
                    break;
                case 508:
                    target.onEvent508(event);
                    break;
                case 509:
                    target.onEvent509();
                    break;
                case 510:
                    target.onEvent510(event);
                    break;
                case 511:
                    target.onEvent511();
                    break;
                case 512:
                    target.onEvent512();
                    break;
                case 513:
                    target.onEvent513();
                    break;
                case 514:
                    target.onEvent514();
                    break;
                case 515:
                    target.onEvent515();
                    break;
                // Code 601 is the only 6xx code routed.
                case 601:
                    target.onEvent601();
                    break;
                // Codes 701-705, none receiving the event.
                case 701:
                    target.onEvent701();
                    break;
                case 702:
                    target.onEvent702();
                    break;
                case 703:
                    target.onEvent703();
                    break;
                case 704:
                    target.onEvent704();
                    break;
                case 705:
                    target.onEvent705();
                    break;
                // Code 801 is the only one of 801-808 that forwards the event.
                case 801:
                    target.onEvent801(event);
                    break;
                case 802:
                    target.onEvent802();
                    break;
                case 803:
                    target.onEvent803();
                    break;
                case 804:
                    target.onEvent804();
                    break;
                case 805:
                    target.onEvent805();
                    break;
                case 806:
                    target.onEvent806();
                    break;
                case 807:
                    target.onEvent807();
                    break;
                case 808:
                    target.onEvent808();
                    break;
                // Codes 901-908, all called without the event.
                case 901:
                    target.onEvent901();
                    break;
                case 902:
                    target.onEvent902();
                    break;
                case 903:
                    target.onEvent903();
                    break;
                case 904:
                    target.onEvent904();
                    break;
                case 905:
                    target.onEvent905();
                    break;
                case 906:
                    target.onEvent906();
                    break;
                case 907:
                    target.onEvent907();
                    break;
                case 908:
                    target.onEvent908();
                    break;
                // Codes 1001-1015 form the longest unbroken band, and none forwards the event.
                case 1001:
                    target.onEvent1001();
                    break;
                case 1002:
                    target.onEvent1002();
                    break;
                case 1003:
                    target.onEvent1003();
                    break;
                case 1004:
                    target.onEvent1004();
                    break;
                case 1005:
                    target.onEvent1005();
                    break;
                case 1006:
                    target.onEvent1006();
                    break;
                case 1007:
                    target.onEvent1007();
                    break;
                case 1008:
                    target.onEvent1008();
                    break;
                case 1009:
                    target.onEvent1009();
                    break;
                case 1010:
                    target.onEvent1010();
                    break;
                case 1011:
                    target.onEvent1011();
                    break;
                case 1012:
                    target.onEvent1012();
                    break;
                case 1013:
                    target.onEvent1013();
                    break;
                case 1014:
                    target.onEvent1014();
                    break;
                case 1015:
                    target.onEvent1015();
                    break;
                // Unlisted codes, such as 0, 102, 316, 1016 or any negative, are ignored: no
                // handler runs and nothing is thrown.
                default:
                    break;
            }
        }
        // The result is false for every code, whether a handler ran or not and also when target is
        // null, so callers cannot use it to tell a handled code from an ignored one.
        return false;
    }

    /**
     * Every handler below has an empty body, so a plain EventRouter routes each code to a no-op; a
     * subclass overrides only the codes it reacts to.
     */
    @Override
    public void onEvent336() {
    }

    /**
     * The order of these declarations has no effect on routing; each handler is reached only
     * through its own case in dispatch.
     */
    @Override
    public void onEvent515() {
    }

    @Override
    public void onEvent514() {
    }

    @Override
    public void onEvent513() {
    }

    @Override
    public void onEvent512() {
    }

    @Override
    public void onEvent511() {
    }

    /**
     * Called for code 510 with the event given to dispatch, which for dispatch(int) is a fresh one
     * with zero start, zero offsets and no target.
     */
    @Override
    public void onEvent510(TouchEvent event) {
    }

    @Override
    public void onEvent509() {
    }

    /**
     * Code 508 receives the caller's event exactly as passed.
     */
    @Override
    public void onEvent508(TouchEvent event) {
    }

    @Override
    public void onEvent507() {
    }

    /**
     * Code 506 follows the same event-forwarding path as 503, 508 and 510.
     */
    @Override
    public void onEvent506(TouchEvent event) {
    }

    @Override
    public void onEvent505() {
    }

    @Override
    public void onEvent504() {
    }

    /**
     * Code 503; the event is whatever dispatch was given, possibly null when a caller passed null
     * to the two-argument form.
     */
    @Override
    public void onEvent503(TouchEvent event) {
    }

    @Override
    public void onEvent502() {
    }

    @Override
    public void onEvent501() {
    }

    /**
     * Reached by code 902 with no argument, so an override has no access to the event that
     * dispatch held.
     */
    @Override
    public void onEvent902() {
    }

    @Override
    public void onEvent901() {
    }

    @Override
    public void onEvent908() {
    }

    @Override
    public void onEvent907() {
    }

    @Override
    public void onEvent906() {
    }

    @Override
    public void onEvent905() {
    }

    @Override
    public void onEvent904() {
    }

    /**
     * Code 403, the last of the three 4xx handlers.
     */
    @Override
    public void onEvent403() {
    }

    @Override
    public void onEvent402() {
    }

    @Override
    public void onEvent401() {
    }

    @Override
    public void onEvent337() {
    }

    @Override
    public void onEvent334() {
    }

    @Override
    public void onEvent335() {
    }

    @Override
    public void onEvent333() {
    }

    /**
     * The 1001-1015 handlers take no event even though dispatch always has one in hand when
     * calling them.
     */
    @Override
    public void onEvent1008() {
    }

    @Override
    public void onEvent1007() {
    }

    @Override
    public void onEvent1006() {
    }

    @Override
    public void onEvent1005() {
    }

    @Override
    public void onEvent1004() {
    }

    @Override
    public void onEvent1003() {
    }

    @Override
    public void onEvent1002() {
    }

    @Override
    public void onEvent1001() {
    }

    @Override
    public void onEvent1010() {
    }

    @Override
    public void onEvent1009() {
    }

    @Override
    public void onEvent1015() {
    }

    @Override
    public void onEvent1014() {
    }

    @Override
    public void onEvent1013() {
    }

    @Override
    public void onEvent1012() {
    }

    @Override
    public void onEvent1011() {
    }

    /**
     * Code 1 is the only code below 100 that dispatch routes, and it carries the event.
     */
    @Override
    public void onEvent1(TouchEvent event) {
    }

    @Override
    public void onEvent802() {
    }

    @Override
    public void onEvent903() {
    }

    /**
     * Codes 321-332 are argument-free no-ops here, each reached by exactly one case.
     */
    @Override
    public void onEvent332() {
    }

    @Override
    public void onEvent331() {
    }

    @Override
    public void onEvent330() {
    }

    @Override
    public void onEvent329() {
    }

    @Override
    public void onEvent328() {
    }

    @Override
    public void onEvent327() {
    }

    @Override
    public void onEvent326() {
    }

    @Override
    public void onEvent325() {
    }

    @Override
    public void onEvent324() {
    }

    @Override
    public void onEvent323() {
    }

    @Override
    public void onEvent322() {
    }

    @Override
    public void onEvent321() {
    }

    /**
     * Code 318; dispatch skips from 315 to 317, so nothing above calls a 316 handler.
     */
    @Override
    public void onEvent318() {
    }

    @Override
    public void onEvent317() {
    }

    @Override
    public void onEvent315() {
    }

    @Override
    public void onEvent314() {
    }

    @Override
    public void onEvent313() {
    }

    @Override
    public void onEvent312() {
    }

    @Override
    public void onEvent311() {
    }

    @Override
    public void onEvent310() {
    }

    @Override
    public void onEvent309() {
    }

    @Override
    public void onEvent308() {
    }

    @Override
    public void onEvent307() {
    }

    @Override
    public void onEvent306() {
    }

    @Override
    public void onEvent305() {
    }

    @Override
    public void onEvent304() {
    }

    @Override
    public void onEvent303() {
    }

    @Override
    public void onEvent302() {
    }

    @Override
    public void onEvent301() {
    }

    /**
     * Code 319 receives the event; together with 320 it is the only 3xx handler that can read
     * touch positions or the target point.
     */
    @Override
    public void onEvent319(TouchEvent event) {
    }

    @Override
    public void onEvent320(TouchEvent event) {
    }

    /**
     * Codes 206 and 207 make up the whole 2xx band; 201-205 fall to the default case.
     */
    @Override
    public void onEvent206() {
    }

    @Override
    public void onEvent207() {
    }

    /**
     * Code 601 has no neighbours in its band.
     */
    @Override
    public void onEvent601() {
    }

    @Override
    public void onEvent701() {
    }

    @Override
    public void onEvent702() {
    }

    @Override
    public void onEvent703() {
    }

    @Override
    public void onEvent704() {
    }

    @Override
    public void onEvent705() {
    }

    /**
     * Code 801 receives the event, unlike 802-808 which follow.
     */
    @Override
    public void onEvent801(TouchEvent event) {
    }

    @Override
    public void onEvent803() {
    }

    @Override
    public void onEvent804() {
    }

    @Override
    public void onEvent805() {
    }

    @Override
    public void onEvent806() {
    }

    @Override
    public void onEvent807() {
    }

    @Override
    public void onEvent808() {
    }

    /**
     * Codes 101 and 103-106 receive the event; neither a case nor a handler exists for 102.
     */
    @Override
    public void onEvent101(TouchEvent event) {
    }

    @Override
    public void onEvent103(TouchEvent event) {
    }

    @Override
    public void onEvent104(TouchEvent event) {
    }

    @Override
    public void onEvent105(TouchEvent event) {
    }

    /**
     * An override here can read event.target and the offsets set by whoever built the event, or
     * get a node-relative position through offsetFrom.
     */
    @Override
    public void onEvent106(TouchEvent event) {
    }

}
