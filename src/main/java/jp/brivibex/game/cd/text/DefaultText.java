/*
 * An empty final subclass of TextResources that adds no members.
 */
package jp.brivibex.game.cd.text;

import jp.brivibex.game.cd.view.TextResources;

public final class DefaultText extends TextResources {
}
