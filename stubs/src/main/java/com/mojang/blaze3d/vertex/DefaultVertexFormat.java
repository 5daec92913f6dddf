// Plain stand-in of the host API for cyrator.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class DefaultVertexFormat {
    public static final VertexFormat f_85815_ = new VertexFormat(List.of("Position", "Color"));
    public static final VertexFormat f_85817_ = new VertexFormat(List.of("Position", "UV0"));
}
