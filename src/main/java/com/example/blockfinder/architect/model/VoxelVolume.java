package com.example.blockfinder.architect.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Dense grid stored in one array indexed by getIndex, with x varying fastest. Air is never stored:
 * empty cells hold null, so voxelCount always equals the number of non-null entries.
 */
public class VoxelVolume {
    private int sizeX;
    private int sizeY;
    private int sizeZ;
    
    // Almacenamiento optimizado: Array lineal de BlockState o null (AIR)
    private BlockState[] voxels;
    
    // Caché para el renderizado (para no recalcular visibilidad a menos que cambie)
    private int modCount = 0; // Cambia cada vez que el volumen se modifica
    /**
     * The visible-voxel cache is reused only while isDirty is false and the requested slice equals
     * cachedActiveLayerY. Every mutation must set isDirty and bump modCount.
     */
    private boolean isDirty = true;
    private int cachedActiveLayerY = -1;
    private final List<VoxelEntry> visibleVoxelsCache = new ArrayList<>();

    public static class VoxelEntry {
        public final int x, y, z;
        public final BlockState state;
        
        public VoxelEntry(int x, int y, int z, BlockState state) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.state = state;
        }
    }

    private int voxelCount;

    public VoxelVolume(int sizeX, int sizeY, int sizeZ) {
        this.resize(sizeX, sizeY, sizeZ);
    }

    public void resize(int newX, int newY, int newZ) {
        // Each axis is clamped to at least 1, so the array is never empty. For example, resize(0,
        // 5, 3) gives a 1x5x3 volume.
        int targetX = Math.max(1, newX);
        int targetY = Math.max(1, newY);
        int targetZ = Math.max(1, newZ);
        
        BlockState[] oldVoxels = this.voxels;
        int oldX = this.sizeX, oldY = this.sizeY, oldZ = this.sizeZ;
        
        this.sizeX = targetX;
        this.sizeY = targetY;
        this.sizeZ = targetZ;
        this.voxels = new BlockState[targetX * targetY * targetZ];
        // The count is rebuilt from the cells actually copied below, so cells cut off by shrinking
        // are no longer counted.
        this.voxelCount = 0;
        
        // Copia de datos existentes (anclados en el origen; lo que queda fuera del nuevo tamaño se descarta)
        if (oldVoxels != null) {
            int copyLimitX = Math.min(oldX, targetX);
            int copyLimitY = Math.min(oldY, targetY);
            int copyLimitZ = Math.min(oldZ, targetZ);
            
            for (int z = 0; z < copyLimitZ; ++z) {
                for (int y = 0; y < copyLimitY; ++y) {
                    for (int x = 0; x < copyLimitX; ++x) {
                        // The old index must use the old dimensions, because getIndex already sees
                        // the new sizes assigned above. Shrinking 4x4x4 to 2x4x4 puts (1,2,3) at
                        // old index 57 and new index 29.
                        int oldIdx = x + oldX * (y + oldY * z);
                        BlockState st = oldVoxels[oldIdx];
                        if (st != null && !st.isAir()) {
                            this.voxels[getIndex(x, y, z)] = st;
                            this.voxelCount++;
                        }
                    }
                }
            }
        }
        this.isDirty = true;
        this.modCount++;
    }

    /**
     * Counts blocks whose coordinate is at or beyond the bound on any axis. With every bound at
     * least 1, this equals the number of blocks resize with the same bounds would drop.
     */
    public int countVoxelsOutside(int boundX, int boundY, int boundZ) {
        if (voxels == null || voxelCount == 0) return 0;
        int count = 0;
        for (int z = 0; z < sizeZ; ++z) {
            for (int y = 0; y < sizeY; ++y) {
                for (int x = 0; x < sizeX; ++x) {
                    if (x >= boundX || y >= boundY || z >= boundZ) {
                        BlockState st = voxels[getIndex(x, y, z)];
                        if (st != null && !st.isAir()) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    private int getIndex(int x, int y, int z) {
        // No bounds check is done here, so callers must pass isInside first. In a 4x3x2 volume,
        // (1,2,1) maps to 1 + 4*(2 + 3*1) = 21.
        return x + sizeX * (y + sizeY * z);
    }

    public boolean isInside(int x, int y, int z) {
        return x >= 0 && x < sizeX && y >= 0 && y < sizeY && z >= 0 && z < sizeZ;
    }

    public BlockState getBlock(int x, int y, int z) {
        // Never returns null. Outside the volume and empty cells both read as default air.
        if (!isInside(x, y, z)) return Blocks.AIR.defaultBlockState();
        BlockState state = voxels[getIndex(x, y, z)];
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    public boolean setBlock(int x, int y, int z, BlockState state) {
        if (!isInside(x, y, z)) return false;
        int index = getIndex(x, y, z);
        BlockState prev = voxels[index];
        // Air is normalized to null so stored cells and voxelCount stay consistent.
        BlockState target = (state == null || state.isAir()) ? null : state;
        
        // Writing the same state instance again is a no-op. It returns false and leaves modCount
        // and the cache untouched.
        if (prev == target) return false;
        
        // Actualizar contador
        if (prev != null && target == null) voxelCount--;
        else if (prev == null && target != null) voxelCount++;
        
        voxels[index] = target;
        isDirty = true;
        modCount++;
        return true;
    }

    /**
     * Dimensions are kept and only the contents are emptied.
     */
    public void clear() {
        for (int i = 0; i < voxels.length; ++i) {
            voxels[i] = null;
        }
        voxelCount = 0;
        isDirty = true;
        modCount++;
    }

    public int getModCount() {
        return modCount;
    }

    public int getVoxelCount() {
        return voxelCount;
    }

    public int getSizeX() { return sizeX; }
    public int getSizeY() { return sizeY; }
    public int getSizeZ() { return sizeZ; }

    /**
     * Devuelve todos los bloques que deben ser renderizados (superficies visibles).
     * Cacheado hasta la siguiente modificación del volumen.
     */
    public List<VoxelEntry> getVisibleVoxels() {
        return getVisibleVoxels(-1);
    }

    /**
     * Devuelve todos los bloques visibles hasta una altura (Y) máxima activa inclusiva.
     * Los vóxeles que se encuentren por encima de este plano de corte serán excluidos.
     */
    public List<VoxelEntry> getVisibleVoxels(int activeLayerY) {
        // Normalizar el corte en función de los límites reales (si el corte está fuera del área de la estructura, mostramos todo)
        int clampedSlice = (activeLayerY >= 0 && activeLayerY < sizeY) ? activeLayerY : -1;

        // Changing the slice forces a rebuild even when no block has changed.
        if (!isDirty && cachedActiveLayerY == clampedSlice) return visibleVoxelsCache;
        
        visibleVoxelsCache.clear();
        cachedActiveLayerY = clampedSlice;
        if (voxelCount == 0) { isDirty = false; return visibleVoxelsCache; }

        // La altura máxima a la que pueden existir bloques visibles en esta pasada.
        int maxY = (clampedSlice >= 0) ? clampedSlice : (sizeY - 1);
        
        for (int z = 0; z < sizeZ; ++z) {
            for (int y = 0; y <= maxY; ++y) {
                for (int x = 0; x < sizeX; ++x) {
                    BlockState current = voxels[getIndex(x, y, z)];
                    if (current == null || current.isAir()) continue;
                    
                    // Chequeo de visibilidad para no renderizar bloques sumergidos internamente.
                    // REGLA: Un bloque es visible (exterior) si existe al menos una cara adyacente que sea AIRE 
                    // o un bloque ajeno (transparente, slab, escalera) que no ocluya luz completamente (!isOpaqueOccluder).
                    // ADEMÁS: Si estamos en modo filtrado, todo lo de la capa del corte siempre se dibuja.
                    boolean isExposed = (y == maxY && clampedSlice >= 0) || 
                                        (!isOpaqueOccluder(x+1, y, z)) || 
                                        (!isOpaqueOccluder(x-1, y, z)) ||
                                        (!isOpaqueOccluder(x, y+1, z)) || 
                                        (!isOpaqueOccluder(x, y-1, z)) ||
                                        (!isOpaqueOccluder(x, y, z+1)) || 
                                        (!isOpaqueOccluder(x, y, z-1));

                    if (isExposed) {
                        visibleVoxelsCache.add(new VoxelEntry(x, y, z, current));
                    }
                }
            }
        }
        
        isDirty = false;
        return visibleVoxelsCache;
    }
    
    /**
     * Verifica si hay un bloque en la posición dada.
     */
    public boolean isSolid(int x, int y, int z) {
        if (!isInside(x, y, z)) return false;
        BlockState s = voxels[getIndex(x, y, z)];
        return s != null && !s.isAir();
    }

    /**
     * Determina si el bloque en la posición dada puede ocluir completamente a otros bloques (culling).
     * Los bloques interactivos, tileables con estados piramidales (stairs, slabs parciales, vallas, antorchas) 
     * no cubren un cubo al 100% y deben ser considerados transparentes.
     */
    public boolean isOpaqueOccluder(int x, int y, int z) {
        // Cells outside the volume count as open, so faces on the volume border are rendered.
        if (!isInside(x, y, z)) return false;
        BlockState s = voxels[getIndex(x, y, z)];
        if (s == null || s.isAir()) return false;
        if (s.getRenderShape() != RenderShape.MODEL) return false;
        // Non-model render shapes, non-occluding blocks and blocks whose shape drives light
        // occlusion are all treated as see-through.
        if (!s.canOcclude() || s.useShapeForLightOcclusion()) return false;
        
        if (s.hasProperty(BlockStateProperties.SLAB_TYPE)) {
            // Only double slabs fill the cell. Top and bottom slabs let neighbours show.
            if (s.getValue(BlockStateProperties.SLAB_TYPE) != SlabType.DOUBLE) {
                return false;
            }
        }
        
        // The state is queried without a real world at the origin. Any throwable is treated as
        // non-occluding, which errs toward drawing the neighbour.
        try {
            return s.isSolidRender(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Obtiene todos los bloques sin filtro de superficie.
     */
    public List<VoxelEntry> getAllVoxels() {
        // Unlike the visible cache, this builds a new list on every call. It uses the same z, y, x
        // order as storage.
        List<VoxelEntry> list = new ArrayList<>(voxelCount);
        for (int z = 0; z < sizeZ; ++z) {
            for (int y = 0; y < sizeY; ++y) {
                for (int x = 0; x < sizeX; ++x) {
                    BlockState s = voxels[getIndex(x, y, z)];
                    if (s != null && !s.isAir()) {
                        list.add(new VoxelEntry(x, y, z, s));
                    }
                }
            }
        }
        return list;
    }
}
