/*
 * Declares the pelvinor entity types in one deferred register and gives attribute sets to most of
 * them. Each holder pairs a registry name with a builder supplier. The register runs that supplier
 * only when the game fills its entity-type registry, so a holder has a value only after register
 * has attached the register to the mod event bus and registration has run. Several names reuse one
 * class and differ only by the Kind value that their factory lambda passes in. After the types
 * exist, registerAttributes looks up each holder and attaches the attribute set that its class or
 * kind builds.
 */
package com.pelvinor.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(modid = "pelvinor", bus = EventBusSubscriber.Bus.MOD)
public class ModEntities {
    /**
     * Every entry below is queued under the pelvinor namespace, so each type's full id is
     * pelvinor:<name>. Queuing only stores the supplier; no builder runs until register attaches
     * this register to the mod bus and the registry event fires.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "pelvinor");

    /**
     * Every entry follows this pattern: register stores the name and a supplier and returns a
     * holder whose get yields the built type once registration is done. sized takes width then
     * height in blocks, so the bolt's box is 0.2 by 0.2 by 0.2. clientTrackingRange is counted in
     * chunks, so 64 is 1024 blocks. updateInterval(1) sends position every tick so a fast
     * projectile does not stutter between updates. Types that skip these calls keep the builder's
     * defaults.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BlasterBolt>> BLASTER_BOLT = ENTITIES.register(
            "blaster_bolt", () -> EntityType.Builder.<BlasterBolt>of(BlasterBolt::new, MobCategory.MISC)
                    .sized(0.2F, 0.2F).clientTrackingRange(64).updateInterval(1).build("blaster_bolt"));

    /**
     * The saber's box is wider than it is tall, 0.9 by 0.4, so it is flat rather than cube shaped.
     * Like the bolt, it uses MISC and per-tick updates.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrownSaberEntity>> THROWN_SABER = ENTITIES.register(
            "thrown_saber", () -> EntityType.Builder.<ThrownSaberEntity>of(ThrownSaberEntity::new, MobCategory.MISC)
                    .sized(0.9F, 0.4F).clientTrackingRange(64).updateInterval(1).build("thrown_saber"));

    /**
     * noSave keeps arcs out of chunk saves, so an arc that is alive when its chunk unloads or the
     * world closes is gone after reload. Its 96-chunk tracking range is larger than the 64 used by
     * the bolt and saber.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ForceLightningArc>> FORCE_LIGHTNING = ENTITIES.register(
            "force_lightning", () -> EntityType.Builder.<ForceLightningArc>of(ForceLightningArc::new, MobCategory.MISC)
                    .sized(0.2F, 0.2F).clientTrackingRange(96).updateInterval(1).noSave().build("force_lightning"));

    /**
     * The AT-AT box is 7 blocks wide and 12 high. There is no updateInterval call, so it syncs at
     * the builder's default rate rather than every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AtAtEntity>> AT_AT = ENTITIES.register(
            "at_at", () -> EntityType.Builder.<AtAtEntity>of(AtAtEntity::new, MobCategory.MISC)
                    .sized(7F, 12F).clientTrackingRange(80).build("at_at"));

    /**
     * The rancor below uses the same 2.6 by 4.6 box, but the two are separate types with separate
     * attribute sets.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AtStEntity>> AT_ST = ENTITIES.register(
            "at_st", () -> EntityType.Builder.<AtStEntity>of(AtStEntity::new, MobCategory.MISC)
                    .sized(2.6F, 4.6F).clientTrackingRange(64).build("at_st"));

    /**
     * Registering the turret under MISC does not stop it from getting an attribute set in
     * registerAttributes; category and attributes are set independently.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TurretEntity>> DEFENSE_TURRET = ENTITIES.register(
            "defense_turret", () -> EntityType.Builder.<TurretEntity>of(TurretEntity::new, MobCategory.MISC)
                    .sized(0.95F, 1.6F).clientTrackingRange(64).build("defense_turret"));

    /**
     * MONSTER puts this type in the hostile group for the game's per-category spawn caps. No
     * tracking range or update interval is set, so the builder's defaults apply.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<StormtrooperEntity>> STORMTROOPER = ENTITIES.register(
            "stormtrooper", () -> EntityType.Builder.<StormtrooperEntity>of(StormtrooperEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.9F).build("stormtrooper"));
    public static final DeferredHolder<EntityType<?>, EntityType<BattleDroidEntity>> BATTLE_DROID = ENTITIES.register(
            "battle_droid", () -> EntityType.Builder.<BattleDroidEntity>of(BattleDroidEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.8F).build("battle_droid"));
    public static final DeferredHolder<EntityType<?>, EntityType<MandalorianEntity>> MANDALORIAN = ENTITIES.register(
            "mandalorian", () -> EntityType.Builder.<MandalorianEntity>of(MandalorianEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.9F).build("mandalorian"));
    public static final DeferredHolder<EntityType<?>, EntityType<SithBossEntity>> SITH_BOSS = ENTITIES.register(
            "sith_boss", () -> EntityType.Builder.<SithBossEntity>of(SithBossEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 2.0F).build("sith_boss"));
    /**
     * JEDI_BOSS uses CREATURE, while SITH_BOSS above uses MONSTER, so the two bosses count toward
     * different spawn groups.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<JediBossEntity>> JEDI_BOSS = ENTITIES.register(
            "jedi_boss", () -> EntityType.Builder.<JediBossEntity>of(JediBossEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 2.0F).build("jedi_boss"));
    /**
     * Yoda's box is 0.9 high, the lowest of any type here except the bolt, saber and arc, so it
     * fits under a one-block gap.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<YodaEntity>> YODA = ENTITIES.register(
            "yoda", () -> EntityType.Builder.<YodaEntity>of(YodaEntity::new, MobCategory.CREATURE)
                    .sized(0.5F, 0.9F).build("yoda"));
    public static final DeferredHolder<EntityType<?>, EntityType<DarthVaderBossEntity>> DARTH_VADER = ENTITIES.register(
            "darth_vader", () -> EntityType.Builder.<DarthVaderBossEntity>of(DarthVaderBossEntity::new, MobCategory.MONSTER)
                    .sized(0.7F, 2.1F).build("darth_vader"));
    public static final DeferredHolder<EntityType<?>, EntityType<PalpatineBossEntity>> PALPATINE = ENTITIES.register(
            "palpatine", () -> EntityType.Builder.<PalpatineBossEntity>of(PalpatineBossEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.9F).build("palpatine"));
    public static final DeferredHolder<EntityType<?>, EntityType<BobaFettEntity>> BOBA_FETT = ENTITIES.register(
            "boba_fett", () -> EntityType.Builder.<BobaFettEntity>of(BobaFettEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.9F).build("boba_fett"));
    public static final DeferredHolder<EntityType<?>, EntityType<ObiWanEntity>> OBI_WAN = ENTITIES.register(
            "obi_wan", () -> EntityType.Builder.<ObiWanEntity>of(ObiWanEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.9F).build("obi_wan"));
    public static final DeferredHolder<EntityType<?>, EntityType<AhsokaEntity>> AHSOKA = ENTITIES.register(
            "ahsoka", () -> EntityType.Builder.<AhsokaEntity>of(AhsokaEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.8F).build("ahsoka"));
    public static final DeferredHolder<EntityType<?>, EntityType<R2D2Entity>> R2D2 = ENTITIES.register(
            "r2d2", () -> EntityType.Builder.<R2D2Entity>of(R2D2Entity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.0F).build("r2d2"));
    /**
     * The Republic starfighter is MISC, syncs every tick and is tracked from 96 chunks. Its 5.4 by
     * 2.2 box is wide and low.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RepublicStarfighterEntity>> REPUBLIC_STARFIGHTER = ENTITIES.register(
            "republic_starfighter", () -> EntityType.Builder.<RepublicStarfighterEntity>of(RepublicStarfighterEntity::new, MobCategory.MISC)
                    .sized(5.4F, 2.2F).clientTrackingRange(96).updateInterval(1).build("republic_starfighter"));
    /**
     * The TIE fighter is MONSTER, unlike the MISC Republic starfighter above. Its 128-chunk range
     * is the widest in this class and is shared only with the CraftEntity entries below.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TieFighterEntity>> TIE_FIGHTER = ENTITIES.register(
            "tie_fighter", () -> EntityType.Builder.<TieFighterEntity>of(TieFighterEntity::new, MobCategory.MONSTER)
                    .sized(6.8F, 6.8F).clientTrackingRange(128).updateInterval(1).build("tie_fighter"));

    // Allies share one entity class; AllyNpcEntity.Kind tells them apart.
    public static final DeferredHolder<EntityType<?>, EntityType<AllyNpcEntity>> LUKE = ENTITIES.register(
            "luke", () -> EntityType.Builder.<AllyNpcEntity>of((t, l) -> new AllyNpcEntity(t, l, AllyNpcEntity.Kind.LUKE), MobCategory.CREATURE)
                    .sized(0.6F, 1.85F).build("luke"));
    /**
     * Each ally factory lambda passes a fixed Kind into the AllyNpcEntity constructor. Every
     * entity this type creates, including ones the game rebuilds from saves through the same
     * factory, therefore starts with that kind. registerAttributes must pass the same Kind to
     * AllyNpcEntity.attributes, or this type would carry another kind's stats.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AllyNpcEntity>> PADME = ENTITIES.register(
            "padme", () -> EntityType.Builder.<AllyNpcEntity>of((t, l) -> new AllyNpcEntity(t, l, AllyNpcEntity.Kind.PADME), MobCategory.CREATURE)
                    .sized(0.6F, 1.8F).build("padme"));
    public static final DeferredHolder<EntityType<?>, EntityType<AllyNpcEntity>> C3PO = ENTITIES.register(
            "c3po", () -> EntityType.Builder.<AllyNpcEntity>of((t, l) -> new AllyNpcEntity(t, l, AllyNpcEntity.Kind.C3PO), MobCategory.CREATURE)
                    .sized(0.6F, 1.9F).build("c3po"));
    public static final DeferredHolder<EntityType<?>, EntityType<AllyNpcEntity>> MACE_WINDU = ENTITIES.register(
            "mace_windu", () -> EntityType.Builder.<AllyNpcEntity>of((t, l) -> new AllyNpcEntity(t, l, AllyNpcEntity.Kind.MACE_WINDU), MobCategory.CREATURE)
                    .sized(0.6F, 1.9F).build("mace_windu"));
    /**
     * Chewbacca and the wookiee have 0.8-wide boxes, wider than the 0.6 of most other allies, so
     * they need wider openings to pass.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AllyNpcEntity>> CHEWBACCA = ENTITIES.register(
            "chewbacca", () -> EntityType.Builder.<AllyNpcEntity>of((t, l) -> new AllyNpcEntity(t, l, AllyNpcEntity.Kind.CHEWBACCA), MobCategory.CREATURE)
                    .sized(0.8F, 2.4F).build("chewbacca"));
    public static final DeferredHolder<EntityType<?>, EntityType<AllyNpcEntity>> WOOKIEE = ENTITIES.register(
            "wookiee", () -> EntityType.Builder.<AllyNpcEntity>of((t, l) -> new AllyNpcEntity(t, l, AllyNpcEntity.Kind.WOOKIEE), MobCategory.CREATURE)
                    .sized(0.8F, 2.35F).build("wookiee"));
    public static final DeferredHolder<EntityType<?>, EntityType<AllyNpcEntity>> YOUNGLING = ENTITIES.register(
            "youngling", () -> EntityType.Builder.<AllyNpcEntity>of((t, l) -> new AllyNpcEntity(t, l, AllyNpcEntity.Kind.YOUNGLING), MobCategory.CREATURE)
                    .sized(0.45F, 1.1F).build("youngling"));
    public static final DeferredHolder<EntityType<?>, EntityType<AllyNpcEntity>> BARTENDER = ENTITIES.register(
            "bartender", () -> EntityType.Builder.<AllyNpcEntity>of((t, l) -> new AllyNpcEntity(t, l, AllyNpcEntity.Kind.BARTENDER), MobCategory.CREATURE)
                    .sized(0.6F, 1.85F).build("bartender"));
    public static final DeferredHolder<EntityType<?>, EntityType<AllyNpcEntity>> BOUNTY_BROKER = ENTITIES.register(
            "bounty_broker", () -> EntityType.Builder.<AllyNpcEntity>of((t, l) -> new AllyNpcEntity(t, l, AllyNpcEntity.Kind.BOUNTY_BROKER), MobCategory.CREATURE)
                    .sized(0.6F, 1.8F).build("bounty_broker"));
    public static final DeferredHolder<EntityType<?>, EntityType<AllyNpcEntity>> ANAKIN = ENTITIES.register(
            "anakin", () -> EntityType.Builder.<AllyNpcEntity>of((t, l) -> new AllyNpcEntity(t, l, AllyNpcEntity.Kind.ANAKIN), MobCategory.CREATURE)
                    .sized(0.6F, 1.9F).build("anakin"));
    public static final DeferredHolder<EntityType<?>, EntityType<AllyNpcEntity>> HAN_SOLO = ENTITIES.register(
            "han_solo", () -> EntityType.Builder.<AllyNpcEntity>of((t, l) -> new AllyNpcEntity(t, l, AllyNpcEntity.Kind.HAN_SOLO), MobCategory.CREATURE)
                    .sized(0.6F, 1.85F).build("han_solo"));
    /**
     * Jabba is its own class with its own createAttributes, not an AllyNpcEntity kind. Its
     * 3.0-wide box is the broadest of the CREATURE types.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<JabbaEntity>> JABBA = ENTITIES.register(
            "jabba", () -> EntityType.Builder.<JabbaEntity>of(JabbaEntity::new, MobCategory.CREATURE)
                    .sized(3.0F, 2.6F).clientTrackingRange(64).build("jabba"));

    /**
     * DARTH_MAUL, COUNT_DOOKU and FALLEN_ANAKIN share DuelistBossEntity and differ only by the
     * Kind each factory passes. registerAttributes repeats that Kind when it builds their
     * attribute sets.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DuelistBossEntity>> DARTH_MAUL = ENTITIES.register(
            "darth_maul", () -> EntityType.Builder.<DuelistBossEntity>of(
                    (t, l) -> new DuelistBossEntity(t, l, DuelistBossEntity.Kind.MAUL), MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).clientTrackingRange(64).build("darth_maul"));
    public static final DeferredHolder<EntityType<?>, EntityType<DuelistBossEntity>> COUNT_DOOKU = ENTITIES.register(
            "count_dooku", () -> EntityType.Builder.<DuelistBossEntity>of(
                    (t, l) -> new DuelistBossEntity(t, l, DuelistBossEntity.Kind.DOOKU), MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).clientTrackingRange(64).build("count_dooku"));
    public static final DeferredHolder<EntityType<?>, EntityType<GrievousEntity>> GENERAL_GRIEVOUS = ENTITIES.register(
            "general_grievous", () -> EntityType.Builder.<GrievousEntity>of(GrievousEntity::new, MobCategory.MONSTER)
                    .sized(0.9F, 2.6F).clientTrackingRange(64).build("general_grievous"));
    public static final DeferredHolder<EntityType<?>, EntityType<JangoFettEntity>> JANGO_FETT = ENTITIES.register(
            "jango_fett", () -> EntityType.Builder.<JangoFettEntity>of(JangoFettEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.9F).clientTrackingRange(64).build("jango_fett"));
    public static final DeferredHolder<EntityType<?>, EntityType<RancorEntity>> RANCOR = ENTITIES.register(
            "rancor", () -> EntityType.Builder.<RancorEntity>of(RancorEntity::new, MobCategory.MONSTER)
                    .sized(2.6F, 4.6F).clientTrackingRange(64).build("rancor"));
    public static final DeferredHolder<EntityType<?>, EntityType<WampaEntity>> WAMPA = ENTITIES.register(
            "wampa", () -> EntityType.Builder.<WampaEntity>of(WampaEntity::new, MobCategory.MONSTER)
                    .sized(1.4F, 2.9F).clientTrackingRange(64).build("wampa"));

    /**
     * Reek, Acklay and Nexu are nested classes of ArenaBeastEntity. Each has its own constructor
     * reference and its own createAttributes, so unlike the Kind-based types they need no factory
     * lambda.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ArenaBeastEntity.Reek>> REEK = ENTITIES.register("reek",
            () -> EntityType.Builder.<ArenaBeastEntity.Reek>of(ArenaBeastEntity.Reek::new, MobCategory.MONSTER)
                    .sized(1.8F, 2.0F).clientTrackingRange(64).build("reek"));
    public static final DeferredHolder<EntityType<?>, EntityType<ArenaBeastEntity.Acklay>> ACKLAY = ENTITIES.register("acklay",
            () -> EntityType.Builder.<ArenaBeastEntity.Acklay>of(ArenaBeastEntity.Acklay::new, MobCategory.MONSTER)
                    .sized(2.2F, 3.4F).clientTrackingRange(64).build("acklay"));
    public static final DeferredHolder<EntityType<?>, EntityType<ArenaBeastEntity.Nexu>> NEXU = ENTITIES.register("nexu",
            () -> EntityType.Builder.<ArenaBeastEntity.Nexu>of(ArenaBeastEntity.Nexu::new, MobCategory.MONSTER)
                    .sized(1.0F, 1.1F).clientTrackingRange(64).build("nexu"));

    /**
     * The droideka, super battle droid and tusken raider are MONSTER types with 64-chunk ranges.
     * None of them sets an update interval, so each keeps the default sync rate.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DroidekaEntity>> DROIDEKA = ENTITIES.register("droideka",
            () -> EntityType.Builder.<DroidekaEntity>of(DroidekaEntity::new, MobCategory.MONSTER)
                    .sized(1.1F, 1.7F).clientTrackingRange(64).build("droideka"));
    public static final DeferredHolder<EntityType<?>, EntityType<SuperBattleDroidEntity>> SUPER_BATTLE_DROID = ENTITIES.register(
            "super_battle_droid", () -> EntityType.Builder.<SuperBattleDroidEntity>of(SuperBattleDroidEntity::new, MobCategory.MONSTER)
                    .sized(0.8F, 2.1F).clientTrackingRange(64).build("super_battle_droid"));
    public static final DeferredHolder<EntityType<?>, EntityType<TuskenRaiderEntity>> TUSKEN_RAIDER = ENTITIES.register("tusken_raider",
            () -> EntityType.Builder.<TuskenRaiderEntity>of(TuskenRaiderEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.9F).clientTrackingRange(64).build("tusken_raider"));

    /**
     * The ewok through the bantha are CREATURE, while the arena beasts and droids above are
     * MONSTER. All of these set a 64-chunk tracking range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EwokEntity>> EWOK = ENTITIES.register("ewok",
            () -> EntityType.Builder.<EwokEntity>of(EwokEntity::new, MobCategory.CREATURE)
                    .sized(0.45F, 1.05F).clientTrackingRange(64).build("ewok"));
    public static final DeferredHolder<EntityType<?>, EntityType<TauntaunEntity>> TAUNTAUN = ENTITIES.register("tauntaun",
            () -> EntityType.Builder.<TauntaunEntity>of(TauntaunEntity::new, MobCategory.CREATURE)
                    .sized(1.1F, 2.2F).clientTrackingRange(64).build("tauntaun"));
    public static final DeferredHolder<EntityType<?>, EntityType<VaractylEntity>> VARACTYL = ENTITIES.register("varactyl",
            () -> EntityType.Builder.<VaractylEntity>of(VaractylEntity::new, MobCategory.CREATURE)
                    .sized(1.3F, 2.6F).clientTrackingRange(64).build("varactyl"));
    public static final DeferredHolder<EntityType<?>, EntityType<FathierEntity>> FATHIER = ENTITIES.register("fathier",
            () -> EntityType.Builder.<FathierEntity>of(FathierEntity::new, MobCategory.CREATURE)
                    .sized(1.5F, 3.2F).clientTrackingRange(64).build("fathier"));
    public static final DeferredHolder<EntityType<?>, EntityType<BanthaEntity>> BANTHA = ENTITIES.register("bantha",
            () -> EntityType.Builder.<BanthaEntity>of(BanthaEntity::new, MobCategory.CREATURE)
                    .sized(2.2F, 2.6F).clientTrackingRange(64).build("bantha"));

    /**
     * The order of registration has no effect because each holder is read through its own field. A
     * new ally can go anywhere in this list, as long as registerAttributes gets a matching put
     * with the same Kind.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AllyNpcEntity>> LEIA = ENTITIES.register("leia",
            () -> EntityType.Builder.<AllyNpcEntity>of((t, l) -> new AllyNpcEntity(t, l, AllyNpcEntity.Kind.LEIA), MobCategory.CREATURE)
                    .sized(0.6F, 1.75F).build("leia"));

    public static final DeferredHolder<EntityType<?>, EntityType<DuelistBossEntity>> FALLEN_ANAKIN = ENTITIES.register(
            "fallen_anakin", () -> EntityType.Builder.<DuelistBossEntity>of(
                    (t, l) -> new DuelistBossEntity(t, l, DuelistBossEntity.Kind.FALLEN_ANAKIN), MobCategory.MONSTER)
                    .sized(0.6F, 1.9F).clientTrackingRange(64).build("fallen_anakin"));

    /**
     * CLONE_TROOPER is CREATURE, while the stormtrooper and the Imperial trooper kinds are
     * MONSTER, so they fall into different spawn groups.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CloneTrooperEntity>> CLONE_TROOPER = ENTITIES.register(
            "clone_trooper", () -> EntityType.Builder.<CloneTrooperEntity>of(CloneTrooperEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.9F).build("clone_trooper"));

    /**
     * All four ImperialTrooperEntity kinds share a 0.6 by 1.95 box. Only the Kind passed to the
     * constructor, and again to ImperialTrooperEntity.attributes, differs between them.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ImperialTrooperEntity>> DEATH_TROOPER = ENTITIES.register(
            "death_trooper", () -> EntityType.Builder.<ImperialTrooperEntity>of(
                    (t, l) -> new ImperialTrooperEntity(t, l, ImperialTrooperEntity.Kind.DEATH), MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).build("death_trooper"));
    public static final DeferredHolder<EntityType<?>, EntityType<ImperialTrooperEntity>> TROOPER_COMMANDER = ENTITIES.register(
            "trooper_commander", () -> EntityType.Builder.<ImperialTrooperEntity>of(
                    (t, l) -> new ImperialTrooperEntity(t, l, ImperialTrooperEntity.Kind.COMMANDER), MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).build("trooper_commander"));
    public static final DeferredHolder<EntityType<?>, EntityType<ImperialTrooperEntity>> PURGE_TROOPER = ENTITIES.register(
            "purge_trooper", () -> EntityType.Builder.<ImperialTrooperEntity>of(
                    (t, l) -> new ImperialTrooperEntity(t, l, ImperialTrooperEntity.Kind.PURGE), MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).build("purge_trooper"));
    public static final DeferredHolder<EntityType<?>, EntityType<ImperialTrooperEntity>> INCINERATOR_TROOPER = ENTITIES.register(
            "incinerator_trooper", () -> EntityType.Builder.<ImperialTrooperEntity>of(
                    (t, l) -> new ImperialTrooperEntity(t, l, ImperialTrooperEntity.Kind.INCINERATOR), MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).build("incinerator_trooper"));

    /**
     * Officer and engineer are CREATURE kinds of ImperialCrewEntity, unlike the MONSTER troopers
     * above, and they get their stats from ImperialCrewEntity.attributes with the same Kind.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ImperialCrewEntity>> IMPERIAL_OFFICER = ENTITIES.register(
            "imperial_officer", () -> EntityType.Builder.<ImperialCrewEntity>of(
                    (t, l) -> new ImperialCrewEntity(t, l, ImperialCrewEntity.Kind.OFFICER), MobCategory.CREATURE)
                    .sized(0.6F, 1.85F).build("imperial_officer"));
    public static final DeferredHolder<EntityType<?>, EntityType<ImperialCrewEntity>> IMPERIAL_ENGINEER = ENTITIES.register(
            "imperial_engineer", () -> EntityType.Builder.<ImperialCrewEntity>of(
                    (t, l) -> new ImperialCrewEntity(t, l, ImperialCrewEntity.Kind.ENGINEER), MobCategory.CREATURE)
                    .sized(0.6F, 1.85F).build("imperial_engineer"));
    /**
     * CITIZEN uses a direct constructor reference and a plain createAttributes. Its 0.6 by 1.85
     * box matches the officer and engineer.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CitizenEntity>> CITIZEN = ENTITIES.register(
            "citizen", () -> EntityType.Builder.<CitizenEntity>of(CitizenEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.85F).build("citizen"));

    // Craft share one entity class; CraftEntity.Kind tells them apart.
    public static final DeferredHolder<EntityType<?>, EntityType<CraftEntity>> FALCON = ENTITIES.register(
            "falcon", () -> EntityType.Builder.<CraftEntity>of((t, l) -> new CraftEntity(t, l, CraftEntity.Kind.FALCON), MobCategory.MISC)
                    .sized(22.5F, 8.0F).clientTrackingRange(128).updateInterval(1).build("falcon"));
    /**
     * Every CraftEntity entry uses MISC, a 128-chunk range and per-tick updates; only the box and
     * the Kind change. Widths run from the 1.6-wide speeder bike to the 22.5-wide falcon.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CraftEntity>> A_WING = ENTITIES.register(
            "a_wing", () -> EntityType.Builder.<CraftEntity>of((t, l) -> new CraftEntity(t, l, CraftEntity.Kind.A_WING), MobCategory.MISC)
                    .sized(3.6F, 1.6F).clientTrackingRange(128).updateInterval(1).build("a_wing"));
    public static final DeferredHolder<EntityType<?>, EntityType<CraftEntity>> Y_WING = ENTITIES.register(
            "y_wing", () -> EntityType.Builder.<CraftEntity>of((t, l) -> new CraftEntity(t, l, CraftEntity.Kind.Y_WING), MobCategory.MISC)
                    .sized(4.5F, 1.8F).clientTrackingRange(128).updateInterval(1).build("y_wing"));
    public static final DeferredHolder<EntityType<?>, EntityType<CraftEntity>> TIE_INTERCEPTOR = ENTITIES.register(
            "tie_interceptor", () -> EntityType.Builder.<CraftEntity>of((t, l) -> new CraftEntity(t, l, CraftEntity.Kind.TIE_INTERCEPTOR), MobCategory.MISC)
                    .sized(6.5F, 5.8F).clientTrackingRange(128).updateInterval(1).build("tie_interceptor"));
    public static final DeferredHolder<EntityType<?>, EntityType<CraftEntity>> NABOO_N1 = ENTITIES.register(
            "naboo_n1", () -> EntityType.Builder.<CraftEntity>of((t, l) -> new CraftEntity(t, l, CraftEntity.Kind.NABOO_N1), MobCategory.MISC)
                    .sized(7.2F, 2.5F).clientTrackingRange(128).updateInterval(1).build("naboo_n1"));
    /**
     * Slave one's box is taller than it is wide, 9.6 against 8.4, while every other craft here is
     * wider than it is tall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CraftEntity>> SLAVE_ONE = ENTITIES.register(
            "slave_one", () -> EntityType.Builder.<CraftEntity>of((t, l) -> new CraftEntity(t, l, CraftEntity.Kind.SLAVE_ONE), MobCategory.MISC)
                    .sized(8.4F, 9.6F).clientTrackingRange(128).updateInterval(1).build("slave_one"));
    public static final DeferredHolder<EntityType<?>, EntityType<CraftEntity>> SNOWSPEEDER = ENTITIES.register(
            "snowspeeder", () -> EntityType.Builder.<CraftEntity>of((t, l) -> new CraftEntity(t, l, CraftEntity.Kind.SNOWSPEEDER), MobCategory.MISC)
                    .sized(3.4F, 1.5F).clientTrackingRange(128).updateInterval(1).build("snowspeeder"));
    public static final DeferredHolder<EntityType<?>, EntityType<CraftEntity>> PODRACER = ENTITIES.register(
            "podracer", () -> EntityType.Builder.<CraftEntity>of((t, l) -> new CraftEntity(t, l, CraftEntity.Kind.PODRACER), MobCategory.MISC)
                    .sized(2.8F, 1.2F).clientTrackingRange(128).updateInterval(1).build("podracer"));
    public static final DeferredHolder<EntityType<?>, EntityType<CraftEntity>> SPEEDER_BIKE = ENTITIES.register(
            "speeder_bike", () -> EntityType.Builder.<CraftEntity>of((t, l) -> new CraftEntity(t, l, CraftEntity.Kind.SPEEDER_BIKE), MobCategory.MISC)
                    .sized(1.6F, 1.3F).clientTrackingRange(128).updateInterval(1).build("speeder_bike"));

    /**
     * Call this once, with the mod event bus, while the mod is being constructed. Until then the
     * register is not attached, no type is built, and each holder's get fails.
     */
    public static void register(IEventBus eventBus) {
        // Hooks the register onto the bus so the queued suppliers run when the entity-type
        // registry is built.
        ENTITIES.register(eventBus);
    }

    /**
     * Runs after the types exist, so each get here returns a built type. Each put pairs a type
     * with the AttributeSupplier that its builder produces, and the game looks that supplier up by
     * type whenever such an entity is created. Any new living type therefore needs a line here.
     * The bolt, thrown saber and lightning arc are the only registered types that get no put.
     */
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // Single-class types call their own createAttributes and then build, which turns the
        // builder into the finished supplier that the event stores for that type.
        event.put(AT_AT.get(), AtAtEntity.createAttributes().build());
        event.put(AT_ST.get(), AtStEntity.createAttributes().build());
        event.put(DEFENSE_TURRET.get(), TurretEntity.createAttributes().build());
        event.put(STORMTROOPER.get(), StormtrooperEntity.createAttributes().build());
        event.put(BATTLE_DROID.get(), BattleDroidEntity.createAttributes().build());
        event.put(MANDALORIAN.get(), MandalorianEntity.createAttributes().build());
        event.put(SITH_BOSS.get(), SithBossEntity.createAttributes().build());
        event.put(JEDI_BOSS.get(), JediBossEntity.createAttributes().build());
        event.put(YODA.get(), YodaEntity.createAttributes().build());
        event.put(DARTH_VADER.get(), DarthVaderBossEntity.createAttributes().build());
        event.put(PALPATINE.get(), PalpatineBossEntity.createAttributes().build());
        event.put(BOBA_FETT.get(), BobaFettEntity.createAttributes().build());
        event.put(OBI_WAN.get(), ObiWanEntity.createAttributes().build());
        event.put(AHSOKA.get(), AhsokaEntity.createAttributes().build());
        event.put(R2D2.get(), R2D2Entity.createAttributes().build());
        event.put(REPUBLIC_STARFIGHTER.get(), RepublicStarfighterEntity.createAttributes().build());
        event.put(TIE_FIGHTER.get(), TieFighterEntity.createAttributes().build());
        event.put(CITIZEN.get(), CitizenEntity.createAttributes().build());
        // Craft attributes come from CraftEntity.attributes with the same Kind that the type's
        // factory uses. FALCON and A_WING share a class, yet each gets the stats of its own kind.
        event.put(FALCON.get(), CraftEntity.attributes(CraftEntity.Kind.FALCON).build());
        event.put(A_WING.get(), CraftEntity.attributes(CraftEntity.Kind.A_WING).build());
        event.put(Y_WING.get(), CraftEntity.attributes(CraftEntity.Kind.Y_WING).build());
        event.put(TIE_INTERCEPTOR.get(), CraftEntity.attributes(CraftEntity.Kind.TIE_INTERCEPTOR).build());
        event.put(NABOO_N1.get(), CraftEntity.attributes(CraftEntity.Kind.NABOO_N1).build());
        event.put(SLAVE_ONE.get(), CraftEntity.attributes(CraftEntity.Kind.SLAVE_ONE).build());
        event.put(SNOWSPEEDER.get(), CraftEntity.attributes(CraftEntity.Kind.SNOWSPEEDER).build());
        event.put(SPEEDER_BIKE.get(), CraftEntity.attributes(CraftEntity.Kind.SPEEDER_BIKE).build());
        event.put(PODRACER.get(), CraftEntity.attributes(CraftEntity.Kind.PODRACER).build());
        // Ally sets are built per Kind in the same way. The twelve ally types are spread over this
        // method, and each appears exactly once.
        event.put(LUKE.get(), AllyNpcEntity.attributes(AllyNpcEntity.Kind.LUKE).build());
        event.put(ANAKIN.get(), AllyNpcEntity.attributes(AllyNpcEntity.Kind.ANAKIN).build());
        event.put(HAN_SOLO.get(), AllyNpcEntity.attributes(AllyNpcEntity.Kind.HAN_SOLO).build());
        event.put(JABBA.get(), JabbaEntity.createAttributes().build());
        // Each trooper and crew kind gets its own set, keyed by the same Kind that its factory
        // lambda passes.
        event.put(DEATH_TROOPER.get(), ImperialTrooperEntity.attributes(ImperialTrooperEntity.Kind.DEATH).build());
        event.put(TROOPER_COMMANDER.get(), ImperialTrooperEntity.attributes(ImperialTrooperEntity.Kind.COMMANDER).build());
        event.put(PURGE_TROOPER.get(), ImperialTrooperEntity.attributes(ImperialTrooperEntity.Kind.PURGE).build());
        event.put(INCINERATOR_TROOPER.get(), ImperialTrooperEntity.attributes(ImperialTrooperEntity.Kind.INCINERATOR).build());
        event.put(IMPERIAL_OFFICER.get(), ImperialCrewEntity.attributes(ImperialCrewEntity.Kind.OFFICER).build());
        event.put(IMPERIAL_ENGINEER.get(), ImperialCrewEntity.attributes(ImperialCrewEntity.Kind.ENGINEER).build());
        event.put(CLONE_TROOPER.get(), CloneTrooperEntity.createAttributes().build());
        event.put(LEIA.get(), AllyNpcEntity.attributes(AllyNpcEntity.Kind.LEIA).build());
        // The three duelist types share DuelistBossEntity, so the Kind argument alone decides
        // which boss's stats each type gets.
        event.put(FALLEN_ANAKIN.get(), DuelistBossEntity.attributes(DuelistBossEntity.Kind.FALLEN_ANAKIN).build());
        event.put(DARTH_MAUL.get(), DuelistBossEntity.attributes(DuelistBossEntity.Kind.MAUL).build());
        event.put(COUNT_DOOKU.get(), DuelistBossEntity.attributes(DuelistBossEntity.Kind.DOOKU).build());
        event.put(GENERAL_GRIEVOUS.get(), GrievousEntity.createAttributes().build());
        event.put(JANGO_FETT.get(), JangoFettEntity.createAttributes().build());
        event.put(RANCOR.get(), RancorEntity.createAttributes().build());
        event.put(WAMPA.get(), WampaEntity.createAttributes().build());
        event.put(REEK.get(), ArenaBeastEntity.Reek.createAttributes().build());
        event.put(ACKLAY.get(), ArenaBeastEntity.Acklay.createAttributes().build());
        event.put(NEXU.get(), ArenaBeastEntity.Nexu.createAttributes().build());
        event.put(VARACTYL.get(), VaractylEntity.createAttributes().build());
        event.put(FATHIER.get(), FathierEntity.createAttributes().build());
        event.put(DROIDEKA.get(), DroidekaEntity.createAttributes().build());
        event.put(SUPER_BATTLE_DROID.get(), SuperBattleDroidEntity.createAttributes().build());
        event.put(TUSKEN_RAIDER.get(), TuskenRaiderEntity.createAttributes().build());
        event.put(EWOK.get(), EwokEntity.createAttributes().build());
        event.put(TAUNTAUN.get(), TauntaunEntity.createAttributes().build());
        event.put(BANTHA.get(), BanthaEntity.createAttributes().build());
        // The order of puts does not matter because each one targets a different type, so these
        // remaining allies could sit anywhere in the method.
        event.put(PADME.get(), AllyNpcEntity.attributes(AllyNpcEntity.Kind.PADME).build());
        event.put(C3PO.get(), AllyNpcEntity.attributes(AllyNpcEntity.Kind.C3PO).build());
        event.put(MACE_WINDU.get(), AllyNpcEntity.attributes(AllyNpcEntity.Kind.MACE_WINDU).build());
        event.put(CHEWBACCA.get(), AllyNpcEntity.attributes(AllyNpcEntity.Kind.CHEWBACCA).build());
        event.put(WOOKIEE.get(), AllyNpcEntity.attributes(AllyNpcEntity.Kind.WOOKIEE).build());
        event.put(YOUNGLING.get(), AllyNpcEntity.attributes(AllyNpcEntity.Kind.YOUNGLING).build());
        event.put(BARTENDER.get(), AllyNpcEntity.attributes(AllyNpcEntity.Kind.BARTENDER).build());
        event.put(BOUNTY_BROKER.get(), AllyNpcEntity.attributes(AllyNpcEntity.Kind.BOUNTY_BROKER).build());
    }
}
