/*
 * Holds one static slot per ad network and forwards Activity lifecycle events to every slot that
 * is filled. It also acts as the FallbackListener that picks the next network to show. Its state
 * is static and shared by all instances: fallbackIndex is the cursor that getNextFallbackNetwork
 * advances and resetFallback returns to 0, and maxFallbackIndex bounds the scan. A picked network
 * is tagged with this listener and marked as a fallback. It is then shown in an ad view located
 * from the caller's view and the network's priority.
 */
package net.mivorio.dev260045.app472732;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements FallbackListener {
    /**
     * Network slots are static, so every AdFallbackManager instance and the static lifecycle
     * methods share them; each starts null and is skipped by every forwarding method until it is
     * set.
     */
    private static NetworkPrimary primaryNetwork = null;
    private static DisabledAdNetworkOne disabledNetworkOne = null;
    private static NetworkFour fourthNetwork = null;
    private static LeadBoltNetwork leadBoltNetwork = null;
    private static DisabledAdNetworkFive disabledNetworkFive = null;
    private static NetworkSeven seventhNetwork = null;
    private static DisabledAdNetworkFour disabledNetworkFour = null;
    private static NetworkEight eighthNetwork = null;
    private static NetworkSix sixthNetwork = null;
    private static NetworkFive fifthNetwork = null;
    private static DisabledAdNetworkThree disabledNetworkThree = null;
    private static NullBannerAd secondaryNetwork = null;
    private static NullInterstitialAd tertiaryNetwork = null;
    private static DisabledAdNetworkTwo disabledNetworkTwo = null;
    /**
     * Compile-time constant; it gates the only network choice in getNextFallbackNetwork and feeds
     * the debug term of maxFallbackIndex.
     */
    private static final boolean isDebugBuild = false;
    private static final boolean isTestBuild = false;
    private static int primaryIndex = -1;
    private static int secondaryIndex = -1;
    private static int tertiaryIndex = -1;
    private static int disabledIndexOne = -1;
    private static int fourthIndex = -1;
    private static int startIndex = 0;
    private static int fifthIndex = -1;
    private static int sixthIndex = -1;
    private static int disabledIndexTwo = -1;
    private static int seventhIndex = -1;
    private static int disabledIndexThree = -1;
    private static int eighthIndex = -1;
    private static int disabledIndexFour = -1;
    private static int ninthIndex = -1;
    private static int disabledIndexFive = -1;
    private static int tenthIndex = -1;
    private static int disabledIndexSix = -1;
    private static int eleventhIndex = -1;
    private static int disabledIndexSeven = -1;
    private static int twelfthIndex = -1;
    private static int disabledIndexEight = -1;
    private static int thirteenthIndex = -1;
    private static int fourteenthIndex = -1;
    private static int fifteenthIndex = -1;
    private static int disabledIndexNine = -1;
    private static int sixteenthIndex = -1;
    private static int disabledIndexTen = -1;
    private static int seventeenthIndex = -1;
    /**
     * Inclusive upper bound of the fallback scan.
     */
    private static final int maxFallbackIndex;
    /**
     * Shared cursor into the fallback order; it starts at the int default 0, resetFallback sets it
     * back to 0, and each getNextFallbackNetwork call with a non-null view raises it by one.
     */
    private static int fallbackIndex;
    private static boolean fallbackEnabled = false;

    static {
        // Math.max(isDebugBuild ? 1 : 0, 9) is 9 for either flag value, e.g. max(0, 9) = 9, so the
        // scan always stops after index 9.
        maxFallbackIndex = Math.max((isDebugBuild ? 1 : 0), 9);
    }

    /**
     * Forwards onCreate to each filled slot in a fixed order: primary, secondary, tertiary, then
     * the remaining networks. onActivityResume and onActivityPause walk the same slots in the same
     * order, so a new network slot has to be added to all three.
     */
    static void onActivityCreate(Activity activity) {
        if (primaryNetwork != null) {
            primaryNetwork.onCreate(activity);
        }
        if (secondaryNetwork != null) {
            secondaryNetwork.onCreate(activity);
        }
        if (tertiaryNetwork != null) {
            tertiaryNetwork.onCreate(activity);
        }
        if (disabledNetworkOne != null) {
            disabledNetworkOne.onCreate(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.onCreate(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onCreate(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onCreate(activity);
        }
        if (disabledNetworkFour != null) {
            disabledNetworkFour.onCreate(activity);
        }
        if (sixthNetwork != null) {
            sixthNetwork.onCreate(activity);
        }
        if (disabledNetworkFive != null) {
            disabledNetworkFive.onCreate(activity);
        }
        if (seventhNetwork != null) {
            seventhNetwork.onCreate(activity);
        }
        if (disabledNetworkThree != null) {
            disabledNetworkThree.onCreate(activity);
        }
        if (disabledNetworkTwo != null) {
            disabledNetworkTwo.onCreate(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.onCreate(activity);
        }
    }

    /**
     * Reads each filled slot into a local in the lifecycle order, without calling anything on it.
     */
    static void probeNetworks() {
        if (primaryNetwork != null) {
            NetworkPrimary network = primaryNetwork;
        }
        if (secondaryNetwork != null) {
            NullBannerAd network = secondaryNetwork;
        }
        if (tertiaryNetwork != null) {
            NullInterstitialAd network = tertiaryNetwork;
        }
        if (disabledNetworkOne != null) {
            DisabledAdNetworkOne network = disabledNetworkOne;
        }
        if (fourthNetwork != null) {
            NetworkFour network = fourthNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltNetwork network = leadBoltNetwork;
        }
        if (fifthNetwork != null) {
            NetworkFive network = fifthNetwork;
        }
        if (disabledNetworkFour != null) {
            DisabledAdNetworkFour network = disabledNetworkFour;
        }
        if (sixthNetwork != null) {
            NetworkSix network = sixthNetwork;
        }
        if (disabledNetworkFive != null) {
            DisabledAdNetworkFive network = disabledNetworkFive;
        }
        if (seventhNetwork != null) {
            NetworkSeven network = seventhNetwork;
        }
        if (disabledNetworkThree != null) {
            DisabledAdNetworkThree network = disabledNetworkThree;
        }
        if (disabledNetworkTwo != null) {
            DisabledAdNetworkTwo network = disabledNetworkTwo;
        }
        if (eighthNetwork != null) {
            NetworkEight network = eighthNetwork;
        }
    }

    /**
     * Same slots, null checks and order as onActivityCreate, but calling onResume on each.
     */
    static void onActivityResume(Activity activity) {
        if (primaryNetwork != null) {
            primaryNetwork.onResume(activity);
        }
        if (secondaryNetwork != null) {
            secondaryNetwork.onResume(activity);
        }
        if (tertiaryNetwork != null) {
            tertiaryNetwork.onResume(activity);
        }
        if (disabledNetworkOne != null) {
            disabledNetworkOne.onResume(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.onResume(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onResume(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onResume(activity);
        }
        if (disabledNetworkFour != null) {
            disabledNetworkFour.onResume(activity);
        }
        if (sixthNetwork != null) {
            sixthNetwork.onResume(activity);
        }
        if (disabledNetworkFive != null) {
            disabledNetworkFive.onResume(activity);
        }
        if (seventhNetwork != null) {
            seventhNetwork.onResume(activity);
        }
        if (disabledNetworkThree != null) {
            disabledNetworkThree.onResume(activity);
        }
        if (disabledNetworkTwo != null) {
            disabledNetworkTwo.onResume(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.onResume(activity);
        }
    }

    /**
     * Same read-only walk over the slots as probeNetworks.
     */
    static void probeNetworkChain() {
        if (primaryNetwork != null) {
            NetworkPrimary network = primaryNetwork;
        }
        if (secondaryNetwork != null) {
            NullBannerAd network = secondaryNetwork;
        }
        if (tertiaryNetwork != null) {
            NullInterstitialAd network = tertiaryNetwork;
        }
        if (disabledNetworkOne != null) {
            DisabledAdNetworkOne network = disabledNetworkOne;
        }
        if (fourthNetwork != null) {
            NetworkFour network = fourthNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltNetwork network = leadBoltNetwork;
        }
        if (fifthNetwork != null) {
            NetworkFive network = fifthNetwork;
        }
        if (disabledNetworkFour != null) {
            DisabledAdNetworkFour network = disabledNetworkFour;
        }
        if (sixthNetwork != null) {
            NetworkSix network = sixthNetwork;
        }
        if (disabledNetworkFive != null) {
            DisabledAdNetworkFive network = disabledNetworkFive;
        }
        if (seventhNetwork != null) {
            NetworkSeven network = seventhNetwork;
        }
        if (disabledNetworkThree != null) {
            DisabledAdNetworkThree network = disabledNetworkThree;
        }
        if (disabledNetworkTwo != null) {
            DisabledAdNetworkTwo network = disabledNetworkTwo;
        }
        if (eighthNetwork != null) {
            NetworkEight network = eighthNetwork;
        }
    }

    /**
     * Pause counterpart of the two methods above; each slot is checked at call time, so a network
     * set after resume still receives this call.
     */
    static void onActivityPause(Activity activity) {
        if (primaryNetwork != null) {
            primaryNetwork.onPause(activity);
        }
        if (secondaryNetwork != null) {
            secondaryNetwork.onPause(activity);
        }
        if (tertiaryNetwork != null) {
            tertiaryNetwork.onPause(activity);
        }
        if (disabledNetworkOne != null) {
            disabledNetworkOne.onPause(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.onPause(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onPause(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onPause(activity);
        }
        if (disabledNetworkFour != null) {
            disabledNetworkFour.onPause(activity);
        }
        if (sixthNetwork != null) {
            sixthNetwork.onPause(activity);
        }
        if (disabledNetworkFive != null) {
            disabledNetworkFive.onPause(activity);
        }
        if (seventhNetwork != null) {
            seventhNetwork.onPause(activity);
        }
        if (disabledNetworkThree != null) {
            disabledNetworkThree.onPause(activity);
        }
        if (disabledNetworkTwo != null) {
            disabledNetworkTwo.onPause(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.onPause(activity);
        }
    }

    static void reset() {
    }

    @Override
    public final void resetFallback() {
        // Setting 0 makes the next getNextFallbackNetwork call begin its scan at index 1.
        String message = "resetting mCurrentFallbackIndex from " + fallbackIndex + " to 0";
        fallbackIndex = 0;
    }

    @Override
    public final void getNextFallbackNetwork(Activity activity, View view) {
        // A null view returns at once, leaving fallbackIndex where it was.
        if (view != null) {
            String indexMessage = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + fallbackIndex;
            String startMessage = "getNextFallbackNetwork starting from: " + (fallbackIndex + 1);
            AdNetwork nextNetwork = null;
            // The stored cursor moves up by exactly one per call, while the local i keeps counting
            // on its own; e.g. from 0 the cursor becomes 1 and i runs 1 through 10 before the loop
            // exits.
            int i = fallbackIndex + 1;
            fallbackIndex = i;
            while (true) {
                if (i <= maxFallbackIndex) {
                    // The only branch that picks a network needs isDebugBuild and i == -1; when
                    // taken, leadBoltNetwork is created once and then reused, since its slot is
                    // static.
                    if (isDebugBuild && i == -1) {
                        if (leadBoltNetwork == null) {
                            leadBoltNetwork = new LeadBoltNetwork();
                        }
                        nextNetwork = leadBoltNetwork;
                        String choiceMessage = "chose LeadBolt, index: " + i;
                        break;
                    } else {
                        i++;
                    }
                } else {
                    // Passing maxFallbackIndex ends the scan with nextNetwork still null, so
                    // neither block below runs.
                    break;
                }
            }
            // The chosen network is tagged with this listener and marked as a fallback before the
            // ad view lookup, so it carries both even when no view is found.
            if (nextNetwork != null) {
                nextNetwork.fallbackListener = this;
                nextNetwork.isFallback = true;
            }
            if (nextNetwork != null) {
                // AdViewFinder resolves the target view from the caller's view and the network's
                // priority; showInView runs only when a view comes back.
                View adView = AdViewFinder.findAdView(view, nextNetwork.getPriority());
                if (adView != null) {
                    nextNetwork.showInView(activity, adView);
                }
            }
        }
    }
}
