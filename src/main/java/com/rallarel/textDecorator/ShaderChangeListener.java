package com.rallarel.textDecorator;

/**
 * Interface, listens to changing of shader
 */

public interface ShaderChangeListener {

    /**
     * Listens to changing of shader.
     *
     * @param category The shader category
     * @param shader   The name of the new shader
     */
    void onShaderChanged(String category, String shader);
}
