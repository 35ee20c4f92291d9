// Stand-in for Minecraft's Player: only what the mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.TierSortingRegistry;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.loading.StandInHost;

import java.util.ArrayList;
import java.util.List;

public abstract class Player extends LivingEntity {
    /** A message shown to the player: in chat, or on the action bar when overlay is set. */
    public record Message(Component text, boolean overlay) {}

    public final String profileName;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final List<Message> messages = new ArrayList<>();
    /** Players on the same team cannot harm each other; null is no team. */
    public String team;
    public boolean mayBuild = true;
    public boolean shiftKeyDown;
    /** Sprinting: the client's player starts it with the sprint key; the server's learns it by the sprint command. */
    private boolean sprinting;
    /** In the swimming pose: begun by sprinting with the eyes under water, kept while sprinting in water. */
    public boolean swimming;
    /** Counts ability updates the server has pushed. */
    public int abilityUpdates;
    /** Walked distance this tick and last tick. */
    public float f_19787_, f_19867_;
    /** View bob last tick and this tick. */
    public float f_36099_, f_36100_;

    protected Player(Level level, String profileName) {
        super(EntityType.PLAYER, level);
        this.profileName = profileName;
    }

    /** A player is named by its profile. */
    @Override
    public Component m_7755_() {
        return Component.m_237113_(profileName);
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public void m_6885_() {
        abilityUpdates++;
    }

    /** Shows the message to the player: in chat, or on the action bar when overlay is set. */
    public void m_5661_(Component text, boolean overlay) {
        messages.add(new Message(text, overlay));
        StandInHost.show((overlay ? "[action bar] " : "[chat] ") + text.getString());
    }

    public boolean m_36326_() {
        return mayBuild;
    }

    public boolean m_7099_(Player other) {
        return team == null || !team.equals(other.team);
    }

    public boolean m_7578_() {
        return false;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    /** Crouching: sneaking while not flying. */
    public boolean m_6047_() {
        return shiftKeyDown && !abilities.f_35935_;
    }

    /** Players are never babies. */
    public boolean m_6162_() {
        return false;
    }

    public float m_5686_(float partialTick) {
        return m_21324_(partialTick);
    }

    /** The block the player looks at within distance, seen from the eyes (fluids are not hit: the mod never asks for them). */
    public HitResult m_19907_(double distance, float partialTick, boolean fluids) {
        Vec3 eye = m_20299_(partialTick);
        Vec3 end = eye.m_82549_(m_20252_(partialTick).m_82490_(distance));
        return m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
    }

    public boolean m_6069_() {
        return swimming;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** Swimming starts while sprinting with the eyes under water and ends with the sprint, a ride or out of the water. */
    protected void m_5844_() {
        swimming = sprinting && !m_20159_() && (swimming ? m_20069_() : m_5842_());
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** Whether the eyes are inside a fluid of the tag. */
    public boolean m_204029_(TagKey<Fluid> tag) {
        return m_9236_().m_6425_(BlockPos.m_274446_(m_146892_())).m_205070_(tag);
    }

    /**
     * Forge: how fast the player digs the block: the main-hand pickaxe's tier speed on a pickaxe
     * block (else 1), a fifth with the eyes under water (unless aqua affinity is worn) and another
     * fifth off the ground, then as PlayerEvent.BreakSpeed leaves it (cancelled: no digging).
     */
    public float getDigSpeed(BlockState state, BlockPos pos) {
        ItemStack tool = m_21205_();
        float speed = tool.m_41720_() instanceof TieredItem tiered && tool.canPerformAction(ToolActions.PICKAXE_DIG)
                && state.m_204336_(BlockTags.f_144282_) ? tiered.m_43314_().m_6624_() : 1.0F;
        if (m_204029_(FluidTags.f_13131_) && !EnchantmentHelper.m_44934_(this)) speed /= 5.0F;
        if (!m_20096_()) speed /= 5.0F;
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(this, state, speed);
        return MinecraftForge.EVENT_BUS.post(event) ? -1F : event.getNewSpeed();
    }

    /**
     * Forge: whether the block drops for the player's tool (a pickaxe block only for a pickaxe of a
     * high enough tier), as PlayerEvent.HarvestCheck leaves it.
     */
    public boolean hasCorrectToolForDrops(BlockState state) {
        ItemStack tool = m_21205_();
        boolean fits = !state.m_204336_(BlockTags.f_144282_) || tool.canPerformAction(ToolActions.PICKAXE_DIG)
                && tool.m_41720_() instanceof TieredItem tiered && TierSortingRegistry.isCorrectTierForDrops(tiered.m_43314_(), state);
        PlayerEvent.HarvestCheck check = new PlayerEvent.HarvestCheck(this, state, fits);
        MinecraftForge.EVENT_BUS.post(check);
        return check.canHarvest();
    }

    /** The hands are the selected hotbar slot and the offhand slot; armor slots are kept by slot. */
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.selected();
        if (slot == EquipmentSlot.OFFHAND) return inventory.f_35976_.get(0);
        return inventory.armor.getOrDefault(slot, ItemStack.f_41583_);
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.f_35976_.set(0, stack);
        else inventory.armor.put(slot, stack);
        inventory.m_6596_();
    }

    /**
     * Throws the stack from the eyes along the look, where it cannot be picked up for two
     * seconds. With traceItem the item remembers who threw it. An empty stack drops nothing.
     */
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_()) return null;
        Vec3 eye = m_146892_();
        ItemEntity item = new ItemEntity(m_9236_(), eye.f_82479_, eye.f_82480_ - 0.3, eye.f_82481_, stack);
        item.m_32010_(40);
        if (traceItem) item.thrower(m_20148_());
        Vec3 look = m_20154_();
        item.m_20334_(look.f_82479_ * 0.3, look.f_82480_ * 0.3 + 0.1, look.f_82481_ * 0.3);
        m_9236_().m_7967_(item);
        return item;
    }

    /** A player's tick: PlayerTickEvent START, the swimming pose, the living tick, PlayerTickEvent END. */
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        m_5844_();
        super.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    /**
     * A melee attack on the target: AttackEntityEvent may cancel it; otherwise the target is hurt
     * as a player's hit by the attack damage attribute. True when the hit did damage.
     */
    public boolean attack(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return false;
        m_21011_(InteractionHand.MAIN_HAND, false);
        return target.m_6469_(m_269291_().m_269075_(this), (float) m_21133_(Attributes.f_22281_));
    }

    /** A player's eyes sit at nine tenths of its height. */
    @Override
    protected float naturalEyeHeight(EntityDimensions size) {
        return size.height() * 0.9F;
    }

    /** A flying player does not fall. */
    @Override
    protected boolean fallsByGravity() {
        return super.fallsByGravity() && !abilities.f_35935_;
    }

    /** A flying player's vertical motion dies away quickly, so it holds its height. */
    @Override
    protected double verticalDrag() {
        return abilities.f_35935_ ? 0.6 : super.verticalDrag();
    }

    /** A player who may fly takes no fall damage. */
    @Override
    public boolean causeFallDamage(float distance, float multiplier) {
        return !abilities.f_35936_ && super.causeFallDamage(distance, multiplier);
    }

    /** A dying player drops its inventory and armour. */
    @Override
    protected void dropEquipment(List<ItemEntity> drops) {
        for (List<ItemStack> list : List.of(inventory.f_35974_, inventory.f_35976_))
            for (int i = 0; i < list.size(); i++)
                if (!list.get(i).m_41619_()) {
                    drops.add(dropped(list.get(i)));
                    list.set(i, ItemStack.f_41583_);
                }
        for (ItemStack stack : List.copyOf(inventory.armor.values())) if (!stack.m_41619_()) drops.add(dropped(stack));
        inventory.armor.clear();
        inventory.m_6596_();
    }

    /** A dead player stays in the level (until a respawn, which the stand-in does not have). */
    @Override
    protected boolean removedAfterDeath() {
        return false;
    }
}
