/*
 * An empty interface: implementing classes gain the type and nothing else.
 */
package jp.brivibex.game.cd.brew.data.header;

public interface defSpf {
}
