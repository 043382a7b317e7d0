-- Comptes chargés au premier démarrage (table PassportCompte vide). Mot de passe : SHA-256 en hexadécimal majuscule.
-- admin / elvono, administrateur par sa ligne de profil 'admin' (DemoRoles)
INSERT INTO PassportCompte (id, reference, motDePasse2, etat, prenom, nom, visible, dateCreation, dateMiseAJour)
VALUES (1, 'admin', '48B117E37EE4ACA7F3CC40C298EB10C749FDDFF985CC343D25FAFEBD00BF2319', 'Actif', 'Admin', 'Elvono', TRUE, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP);
INSERT INTO PassportProfil (id, reference, libelle, visible, dateCreation, dateMiseAJour)
VALUES (1, 'admin', 'Administrateurs', TRUE, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP);
INSERT INTO PassportCompteLignes (id, parent, profil_id) VALUES (1, 1, 1);
