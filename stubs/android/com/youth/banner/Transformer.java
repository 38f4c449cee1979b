/*
 * Stand-in for Transformer of the com.youth.banner library, which is not served: the page change
 * animation that HomeActivity uses.
 */
package com.youth.banner;

public enum Transformer {
    /**
     * The new picture unfolds from the left edge.
     */
    Accordion
}
