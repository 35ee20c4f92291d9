/*
 * Clips a face polygon to its part at or above a floor height, interpolating position and UV where
 * edges cross the floor.
 */
package dev.obrorio.totems.earth;

import java.util.ArrayList;
import java.util.List;

public final class FormationFace {
    public record Vertex(double x, double y, double z, float u, float v) {
        private Vertex atHeight(Vertex other, double height) {
            // t is the edge fraction at the floor; e.g. y 0 to 4 with floor 1 gives t=0.25.
            double t = (height - y) / (other.y - y);
            return new Vertex(x + (other.x - x) * t, height, z + (other.z - z) * t,
                    (float) (u + (other.u - u) * t), (float) (v + (other.v - v) * t));
        }
    }
    // Clips the polygon to the part at or above the floor height
    public static List<Vertex> above(List<Vertex> face, double floor) {
        // A face that only touches the floor, with no vertex strictly above, is dropped entirely.
        if (face.isEmpty() || face.stream().noneMatch(v -> v.y() > floor)) return List.of();
        List<Vertex> out = new ArrayList<>(); Vertex previous = face.get(face.size() - 1);
        for (Vertex next : face) {
            // An edge whose ends fall on opposite sides of the floor adds its crossing point, so
            // the clipped outline stays closed.
            if (previous.y() >= floor != next.y() >= floor) out.add(previous.atHeight(next, floor));
            if (next.y() >= floor) out.add(next);
            previous = next;
        }
        return out;
    }
    private FormationFace() {}
}
