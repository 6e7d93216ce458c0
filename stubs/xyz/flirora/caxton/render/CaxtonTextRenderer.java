// Stand-in for the Caxton font mod's xyz.flirora.caxton.render.CaxtonTextRenderer (a type only; Caxton is never present here).
package xyz.flirora.caxton.render;

public class CaxtonTextRenderer {
}
