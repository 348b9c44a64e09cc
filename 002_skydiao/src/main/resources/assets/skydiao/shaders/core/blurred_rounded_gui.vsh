#version 150

in vec3 Position;
in vec4 Color;

out vec2 texCoord;

void main() {
    // The glass element's triangle is given in clip space (-1 to 3), so it covers the whole screen.
    gl_Position = vec4(Position.xy, 0.0, 1.0);
    texCoord = Position.xy * 0.5 + 0.5;
}
